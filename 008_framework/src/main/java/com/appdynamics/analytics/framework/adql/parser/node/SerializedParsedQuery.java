/*
 * Holds a parsed query in a form that Jackson can write to bytes and read back, using one shared
 * mapper for both directions. The constructor both builds instances in code and acts as Jackson's
 * creator, so its checks also apply to deserialized data. Unknown JSON keys are ignored when
 * reading.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReferences;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedFilter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import lombok.Getter;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

@Getter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedParsedQuery {
  /**
   * ObjectMapper is thread-safe once configured, so this one unconfigured instance serves every
   * toBytes and fromBytes call with the same settings.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  /**
   * These constants name both the field annotations and the constructor parameters, so written
   * keys always match the keys the creator reads; changing one changes the stored format.
   */
  private static final String FILTER = "filter";
  private static final String QUERY_TIME_LIMIT = "queryTimeLimit";

  private static final String EVENT_TYPE = "eventType";
  private static final String IS_DISTINCT = "isDistinct";

  private static final String LABELED_REFERENCES = "labeledReferences";
  private static final String HAVING_FILTER = "havingFilter";
  private static final String ORDER_BY = "orderBy";
  private static final String LIMITS = "limits";

  @JsonProperty(FILTER)
  private final SerializedFilter filter;
  @JsonProperty(QUERY_TIME_LIMIT)
  private final QueryTimeLimit queryTimeLimit;
  @JsonProperty(EVENT_TYPE)
  private final String eventType;
  @JsonProperty(IS_DISTINCT)
  private final boolean distinct;

  @JsonProperty(LABELED_REFERENCES)
  private final LabeledReferences labeledReferences;
  @JsonProperty(HAVING_FILTER)
  private final SerializedFilter havingFilter;
  @JsonProperty(ORDER_BY)
  private final List<OrderBy> orderBy;
  @JsonProperty(LIMITS)
  private final List<Integer> limits;

  /**
   * A key missing from the JSON reaches this constructor as null, or as false for the primitive
   * distinct flag. Only eventType and labeledReferences are validated; the other references may
   * stay null.
   */
  public SerializedParsedQuery(
      @JsonProperty(FILTER) SerializedFilter filter,
      @JsonProperty(QUERY_TIME_LIMIT) QueryTimeLimit queryTimeLimit,
      @JsonProperty(EVENT_TYPE) String eventType,
      @JsonProperty(IS_DISTINCT) boolean distinct,

      @JsonProperty(LABELED_REFERENCES) LabeledReferences labeledReferences,
      @JsonProperty(HAVING_FILTER) SerializedFilter havingFilter,
      @JsonProperty(ORDER_BY) List<OrderBy> orderBy,
      @JsonProperty(LIMITS) List<Integer> limits
  ) {
    // This rejects null, empty or whitespace-only values such as "  " with
    // IllegalArgumentException.
    Preconditions.checkArgument(StringUtils.isNotBlank(eventType), "eventType" + "cannot be blank");
    // A null value fails here with NullPointerException.
    Preconditions.checkNotNull(labeledReferences);

    this.filter = filter;
    this.queryTimeLimit = queryTimeLimit;
    this.eventType = eventType;
    this.distinct = distinct;

    this.labeledReferences = labeledReferences;
    this.havingFilter = havingFilter;
    this.orderBy = orderBy;
    this.limits = limits;
  }

  public byte[] toBytes() {
    try {
      return OBJECT_MAPPER.writeValueAsBytes(this);
    } catch (JsonProcessingException e) {
      // This rewraps the checked exception, so callers need no throws clause.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * This reverses toBytes; malformed input surfaces as UncheckedIOException.
   */
  public static SerializedParsedQuery fromBytes(byte[] bytes) {
    try {
      return OBJECT_MAPPER.readValue(bytes, SerializedParsedQuery.class);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
