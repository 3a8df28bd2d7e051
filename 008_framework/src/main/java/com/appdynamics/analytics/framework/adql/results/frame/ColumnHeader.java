/*
 * Describes one result column: its field name, field type, optional display label, optional
 * aggregation, and the headers of any nested columns. Each constructor argument is rejected if
 * null, so absent values must be passed as Optional.empty() and an empty list. Equality and
 * hashing cover all five fields.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.google.common.collect.ImmutableList;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Optional;

import static com.google.common.base.Preconditions.checkNotNull;

@EqualsAndHashCode
public class ColumnHeader {
  private final String fieldName;
  private final Optional<String> label;
  private final EventFieldType fieldType;
  private final Optional<String> aggregationType;
  private final List<ColumnHeader> childColumnHeaders;

  public ColumnHeader(String fieldName, Optional<String> label, EventFieldType fieldType, Optional<String> aggregationType, List<ColumnHeader> childColumnHeaders) {
    this.fieldName = checkNotNull(fieldName);
    this.label = checkNotNull(label);
    this.fieldType = checkNotNull(fieldType);
    this.aggregationType = checkNotNull(aggregationType);
    // The list is stored as given, not copied.
    this.childColumnHeaders = checkNotNull(childColumnHeaders);
  }

  public static ColumnHeader of(String fieldName, EventFieldType fieldType) {
    // Builds a plain header with no label, no aggregation and no child headers.
    return new ColumnHeader(fieldName, Optional.empty(), fieldType, Optional.empty(), ImmutableList.of());
  }

  public String getFieldName() {
    return fieldName;
  }

  public Optional<String> getLabel() {
    return label;
  }

  public EventFieldType getFieldType() {
    return fieldType;
  }

  public Optional<String> getAggregationType() {
    return aggregationType;
  }

  public List<ColumnHeader> getChildColumnHeaders() {
    return childColumnHeaders;
  }
}
