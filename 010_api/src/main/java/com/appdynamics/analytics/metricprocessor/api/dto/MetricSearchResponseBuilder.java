/*
 * Accumulates hits and failures in two Guava list builders and turns them into an immutable
 * MetricSearchResponse. Instances come only from newBuilder(). The add methods return the builder
 * for chaining. combineResponses uses addAll to merge two responses.
 */
package com.appdynamics.analytics.metricprocessor.api.dto;

import com.google.common.collect.ImmutableList;

public class MetricSearchResponseBuilder {

  private final ImmutableList.Builder<Metric> hitsBuilder = ImmutableList.builder();
  private final ImmutableList.Builder<MetricSearchFailure> failuresBuilder = ImmutableList.builder();

  private MetricSearchResponseBuilder() {
  }

  public static MetricSearchResponseBuilder newBuilder() {
    return new MetricSearchResponseBuilder();
  }

  /**
   * Keeps order: left's hits come before right's, and the failures follow the same order. For
   * example, left with 2 hits and 1 failure plus right with 1 hit and 0 failures gives 3 hits and
   * 1 failure.
   */
  public static MetricSearchResponse combineResponses(MetricSearchResponse left, MetricSearchResponse right) {
    return newBuilder()
        .addAll(left)
        .addAll(right)
        .build();
  }

  public MetricSearchResponseBuilder addHit(Metric hit) {
    // Guava's builder throws NullPointerException on a null element as soon as it is added, not
    // later at build().
    hitsBuilder.add(hit);
    return this;
  }

  public MetricSearchResponseBuilder addAllHits(Iterable<Metric> hits) {
    hitsBuilder.addAll(hits);
    return this;
  }

  public MetricSearchResponseBuilder addFailure(MetricSearchFailure failure) {
    failuresBuilder.add(failure);
    return this;
  }

  public MetricSearchResponseBuilder addAllFailures(Iterable<MetricSearchFailure> failures) {
    failuresBuilder.addAll(failures);
    return this;
  }

  /**
   * Adds the hits first and then the failures. The two go into separate lists, so this order does
   * not affect the result.
   */
  public MetricSearchResponseBuilder addAll(MetricSearchResponse response) {
    addAllHits(response.getHits());
    addAllFailures(response.getFailures());
    return this;
  }

  /**
   * Each call copies what has been added so far into a new response. The builder stays usable, so
   * later adds appear in any later build.
   */
  public MetricSearchResponse build() {
    return new MetricSearchResponse(hitsBuilder.build(), failuresBuilder.build());
  }
}
