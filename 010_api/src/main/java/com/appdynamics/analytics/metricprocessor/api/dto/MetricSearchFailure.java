/*
 * Reports why one metric of a search got no hit, as an immutable value that Jackson builds through
 * the annotated constructor. That constructor rejects a null metricId or code and a blank message.
 * Unknown JSON properties are ignored, and equality covers all three fields.
 */
package com.appdynamics.analytics.metricprocessor.api.dto;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;

/**
 * Why one metric of a search has no hit.
 */
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricSearchFailure {

  private final MetricId metricId;
  private final ErrorCode code;
  private final String message;

  @JsonCreator
  public MetricSearchFailure(
      @JsonProperty("metricId") MetricId metricId,
      @JsonProperty("code") ErrorCode code,
      @JsonProperty("message") String message
  ) {
    checkNotNull(metricId, "metricId can't be null");
    checkNotNull(code, "code can't be blank");
    // isNotBlank is false for null, empty and whitespace-only strings, so a message of a single
    // space is rejected with IllegalArgumentException.
    checkArgument(isNotBlank(message), "message can't be blank");
    this.metricId = metricId;
    this.code = code;
    this.message = message;
  }

  public MetricId getMetricId() {
    return metricId;
  }

  public ErrorCode getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public enum ErrorCode {
    /**
     * Marked as the fallback for unrecognised code strings, which Jackson applies when its
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE feature is enabled.
     */
    @JsonEnumDefaultValue UNKNOWN,
    ACCOUNT_NOT_FOUND,
    NO_CLUSTER_FOR_ACCOUNT,
    NO_CLIENT_FOR_CLUSTER,
    METRIC_NOT_FOUND,
    ADQL_ERROR,
    QUERY_PARSE_FAILURE,
    SERVER_ERROR,
    NOT_ACCEPTABLE,
    UNAUTHORIZED
  }
}
