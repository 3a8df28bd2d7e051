/*
 * Wraps a list of percentile values. The constructor keeps the list it is given, while getValues
 * returns a fresh copy each time.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.google.common.collect.Lists;

import java.util.List;

public class PercentileResult {
  private final List<Double> values;

  public List<Double> getValues() {
    return Lists.newArrayList(values);
  }

  public PercentileResult(List<Double> values) {
    this.values = values;
  }
}
