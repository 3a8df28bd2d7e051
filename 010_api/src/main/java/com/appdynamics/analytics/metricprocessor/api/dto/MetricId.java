/*
 * Value type for a metric identifier that is always stored in lower case. Instances are created
 * only through from(). JSON conversion is delegated to the named custom serializer and
 * deserializer classes.
 */
package com.appdynamics.analytics.metricprocessor.api.dto;

import static com.google.common.base.Preconditions.checkArgument;
import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.apache.commons.lang3.StringUtils.lowerCase;

import com.appdynamics.analytics.metricprocessor.api.serde.MetricIdDeserializer;
import com.appdynamics.analytics.metricprocessor.api.serde.MetricIdSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import lombok.EqualsAndHashCode;

/**
 * Equality compares the lower-cased identifier, so ids that differ only in case are equal.
 */
@EqualsAndHashCode
@JsonDeserialize(using = MetricIdDeserializer.class)
@JsonSerialize(using = MetricIdSerializer.class)
public class MetricId {

  private final String identifier;

  /**
   * Rejects blank input with IllegalArgumentException, then lower-cases it. For example, "CpuLoad"
   * and "CPULOAD" both become "cpuload".
   */
  public static MetricId from(String identifier) {
    checkArgument(isNotBlank(identifier), "identifier can't be blank");
    return new MetricId(lowerCase(identifier));
  }

  public String getAsString() {
    return identifier;
  }

  /**
   * The constructor is private, so every instance passes the blank check and the lower-casing in
   * from().
   */
  private MetricId(String identifier) {
    this.identifier = identifier;
  }
}
