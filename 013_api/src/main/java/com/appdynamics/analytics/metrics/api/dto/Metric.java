/*
 * Immutable value that pairs a metric's identifier with its windowed aggregation. Jackson builds
 * it through the annotated constructor and drops unknown JSON fields, and Lombok supplies getters
 * and equals/hashCode over both fields.
 */
package com.appdynamics.analytics.metrics.api.dto;

import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class Metric {
    private final MetricIdentifier metricId;
    private final WindowedAggregation windowedAggregation;

    @JsonCreator
    public Metric(@JsonProperty("metricId") MetricIdentifier metricId,
                  @JsonProperty("windowedAggregation") WindowedAggregation windowedAggregation) {
        // Both parts are required: a field missing from the JSON reaches the constructor as null
        // and fails here with NullPointerException, so no Metric exists with a null part.
        checkNotNull(metricId, "metricId can't be null");
        checkNotNull(windowedAggregation, "windowedAggregation can't be null");
        this.metricId = metricId;
        this.windowedAggregation = windowedAggregation;
    }
}
