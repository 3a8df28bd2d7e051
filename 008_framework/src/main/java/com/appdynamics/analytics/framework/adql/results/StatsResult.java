package com.appdynamics.analytics.framework.adql.results;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The raw values of a stats() aggregation; ResultField coerces each to its output type.
 */
@Getter
@AllArgsConstructor
public class StatsResult {
  private final Long count;
  private final Double min;
  private final Double max;
  private final Double avg;
  private final Double sum;
}
