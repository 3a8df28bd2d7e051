/*
 * Pairs a metric identifier with its windowed aggregation. Jackson builds it from JSON through the
 * annotated constructor and ignores unknown properties. Both parts are required.
 */
package com.appdynamics.analytics.metricprocessor.api.dto;

import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class Metric {

  private final MetricId metricId;
  private final WindowedAggregation windowedAggregation;

  @JsonCreator
  public Metric(
      @JsonProperty("metricId") MetricId metricId,
      @JsonProperty("windowedAggregation") WindowedAggregation windowedAggregation
  ) {
    // A null for either field fails with NullPointerException and the given message.
    checkNotNull(metricId, "metricId can't be null");
    checkNotNull(windowedAggregation, "windowedAggregation can't be null");
    this.metricId = metricId;
    this.windowedAggregation = windowedAggregation;
  }

  public MetricId getMetricId() {
    return metricId;
  }

  public WindowedAggregation getWindowedAggregation() {
    return windowedAggregation;
  }
}
