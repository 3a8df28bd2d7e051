/*
 * Immutable JSON result of a metric search that pairs the matched metrics (hits) with the failures
 * that occurred. Results from several searches can be combined with merge, and EMPTY serves as a
 * neutral starting value.
 */
package com.appdynamics.analytics.metrics.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricSearchResponse {
    /**
     * Has no hits and no failures, so merging with it gives back the same lists.
     */
    public static final MetricSearchResponse EMPTY = new MetricSearchResponse(ImmutableList.of(), ImmutableList.of());

    private final List<Metric> hits;
    private final List<MetricSearchFailure> failures;

    @JsonCreator
    public MetricSearchResponse(@JsonProperty("hits") List<Metric> hits, @JsonProperty("failures") List<MetricSearchFailure> failures) {
        Preconditions.checkNotNull(hits, "hits can't be null");
        Preconditions.checkNotNull(failures, "failures can't be null");

        // Copies guard against later changes to the caller's lists, and ImmutableList.copyOf
        // throws NullPointerException on any null element.
        this.hits = ImmutableList.copyOf(hits);
        this.failures = ImmutableList.copyOf(failures);
    }

    public boolean hasFailures() {
        return !failures.isEmpty();
    }

    /**
     * Builds a new response with this response's items first and then other's, for both hits and
     * failures; duplicates are kept and neither input changes, so 2 hits merged with 3 hits gives
     * 5.
     */
    public MetricSearchResponse merge(MetricSearchResponse other) {
        Preconditions.checkNotNull(other, "other can't be null");

        ImmutableList.Builder<Metric> hitsBuilder = ImmutableList.builder();
        hitsBuilder.addAll(getHits());
        hitsBuilder.addAll(other.getHits());

        ImmutableList.Builder<MetricSearchFailure> failuresBuilder = ImmutableList.builder();
        failuresBuilder.addAll(getFailures());
        failuresBuilder.addAll(other.getFailures());

        return new MetricSearchResponse(hitsBuilder.build(), failuresBuilder.build());
    }
}
