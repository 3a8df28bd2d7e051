/*
 * Names the metrics to search and the time window, as an immutable value Jackson builds through
 * the annotated constructor. A null list or time is rejected with NullPointerException, and
 * unknown JSON properties are ignored.
 */
package com.appdynamics.analytics.metricprocessor.api.dto;

import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.util.List;

import lombok.EqualsAndHashCode;

/**
 * The metrics to search, over the window from startTime to endTime.
 */
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricSearchRequest {

  private final List<MetricId> metricIds;
  private final Instant startTime;
  private final Instant endTime;

  @JsonCreator
  public MetricSearchRequest(
      @JsonProperty("metricIds") List<MetricId> metricIds,
      @JsonProperty("startTime") Instant startTime,
      @JsonProperty("endTime") Instant endTime
  ) {
    // Only the list itself is checked here, so an empty list of metricIds passes.
    checkNotNull(metricIds, "metricIds can't be null");
    checkNotNull(startTime, "startTime can't be null");
    checkNotNull(endTime, "endTime can't be null");
    // Guava copies the list, so later changes to the caller's list do not reach the request and
    // the returned list cannot be modified; a null element makes the copy throw.
    this.metricIds = ImmutableList.copyOf(metricIds);
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public List<MetricId> getMetricIds() {
    return metricIds;
  }

  public Instant getStartTime() {
    return startTime;
  }

  public Instant getEndTime() {
    return endTime;
  }
}
