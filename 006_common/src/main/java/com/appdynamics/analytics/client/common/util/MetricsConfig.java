/*
 * Holds an optional Dropwizard registry together with the prefix and name that label metrics. The
 * registry is fixed when the object is built, while the prefix and name can be set later.
 */
package com.appdynamics.analytics.client.common.util;

import com.codahale.metrics.MetricRegistry;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and hashing cover all three fields, including the mutable prefix and name.
 */
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class MetricsConfig {
  /**
   * Shared instance whose registry, prefix and name are all null.
   */
  public static final MetricsConfig EMPTY_METRICS_CONFIG = new MetricsConfig();
  /**
   * May be null, as in {@link #EMPTY_METRICS_CONFIG}.
   */
  private final MetricRegistry metricRegistry;
  private String metricsPrefix;
  private String metricsName;

  public MetricsConfig() {
    this.metricRegistry=null;
  }
  public MetricRegistry getMetricRegistry() {
    return metricRegistry;
  }
  public String getMetricsPrefix() {
    return metricsPrefix;
  }
  public String getMetricsName() {
    return metricsName;
  }
  public void setMetricsPrefix(String metricsPrefix) {
    this.metricsPrefix = metricsPrefix;
  }
  public void setMetricsName(String metricsName) {
    this.metricsName = metricsName;
  }


}
