/*
 * Immutable configuration that ties a metric identifier to an account, an event type and a query
 * string. Jackson builds it through the annotated constructor and ignores unknown properties. The
 * constructor requires all four values to be present, and the three strings must not be blank.
 */
package com.appdynamics.analytics.metricprocessor.api.dto;

import static com.google.common.base.Preconditions.checkArgument;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;

/**
 * Equality covers all four fields. Two configs with the same id but different queries are not
 * equal.
 */
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricConfiguration {

  private final MetricId metricId;
  private final String accountName;
  private final String eventType;
  private final String queryString;

  @JsonCreator
  public MetricConfiguration(
      @JsonProperty("metricId") MetricId metricId,
      @JsonProperty("accountName") String accountName,
      @JsonProperty("eventType") String eventType,
      @JsonProperty("queryString") String queryString
  ) {
    // These checks carry no messages, so any failure is an IllegalArgumentException with no detail
    // text. A null metricId also fails this way, rather than with the NullPointerException that
    // Metric throws.
    checkArgument(metricId != null);
    checkArgument(isNotBlank(accountName));
    checkArgument(isNotBlank(eventType));
    checkArgument(isNotBlank(queryString));
    this.metricId = metricId;
    this.accountName = accountName;
    this.eventType = eventType;
    this.queryString = queryString;
  }

  public MetricId getMetricId() {
    return metricId;
  }

  public String getAccountName() {
    return accountName;
  }

  public String getEventType() {
    return eventType;
  }

  public String getQueryString() {
    return queryString;
  }
}
