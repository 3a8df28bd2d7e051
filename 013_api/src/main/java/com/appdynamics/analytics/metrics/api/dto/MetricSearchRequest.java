/*
 * Holds a metric search: the metric identifiers to read and the time window. Jackson builds it
 * through the annotated constructor and ignores unknown properties. The constructor throws
 * NullPointerException for any null argument and stores an immutable copy of the id list, so later
 * changes to the caller's list do not reach the request. Lombok adds getters, equality over all
 * three fields and toString.
 */
package com.appdynamics.analytics.metrics.api.dto;

import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * The metrics of one account to search, over the window from startTime to endTime.
 */
@Getter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricSearchRequest {
    private final List<MetricIdentifier> metricIds;
    private final Instant startTime;
    private final Instant endTime;

    @JsonCreator
    public MetricSearchRequest(@JsonProperty("metricIds") List<MetricIdentifier> metricIds,
                               @JsonProperty("startTime") Instant startTime,
                               @JsonProperty("endTime") Instant endTime) {
        checkNotNull(metricIds, "metricIds can't be null");
        checkNotNull(startTime, "startTime can't be null");
        checkNotNull(endTime, "endTime can't be null");
        // copyOf also throws NullPointerException for a null element, so a list such as [id, null]
        // is refused.
        this.metricIds = ImmutableList.copyOf(metricIds);
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
