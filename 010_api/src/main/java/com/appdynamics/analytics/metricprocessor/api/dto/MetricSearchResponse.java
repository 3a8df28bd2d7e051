/*
 * Result of a metric search that holds the matching metrics and any per-search failures side by
 * side, so a response can report partial success. Jackson builds it through the annotated
 * constructor. MetricSearchResponseBuilder assembles and merges instances.
 */
package com.appdynamics.analytics.metricprocessor.api.dto;

import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricSearchResponse {

  private final List<Metric> hits;
  private final List<MetricSearchFailure> failures;

  @JsonCreator
  public MetricSearchResponse(
      @JsonProperty("hits") List<Metric> hits,
      @JsonProperty("failures") List<MetricSearchFailure> failures
  ) {
    checkNotNull(hits, "hits can't be null");
    checkNotNull(failures, "failures can't be null");
    // Both lists are copied into Guava immutable lists, which throw on any null element. The
    // getters can then return the fields directly.
    this.hits = ImmutableList.copyOf(hits);
    this.failures = ImmutableList.copyOf(failures);
  }

  /**
   * Returns true when at least one failure is present, even if hits were also returned. Callers
   * must check this to tell a partial result from a complete one.
   */
  public boolean hasFailures() {
    return !failures.isEmpty();
  }

  public List<Metric> getHits() {
    return hits;
  }

  public List<MetricSearchFailure> getFailures() {
    return failures;
  }
}
