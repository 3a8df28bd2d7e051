/*
 * Holds the string constants shared by the metrics API: one service property name, and the path
 * segments that the endpoint interfaces join into their JAX-RS paths.
 */
package com.appdynamics.analytics.metrics.api;

public final class MetricsConstants {

  // Service config properties
  public static final String ENABLED_ACCOUNTS_PROP = "ad.metric.processor.enabled.accounts";

  // API Paths
  public static final String V1_PATH = "v1";
  public static final String METRIC_CONFIGURATIONS_PATH = "metric-configs";
  /**
   * Resolves to "v1/metric-configs", which is the class-level path of the configuration endpoint.
   */
  public static final String METRIC_CONFIGURATIONS_BASE_PATH = V1_PATH + "/" + METRIC_CONFIGURATIONS_PATH;
  public static final String METRICS_PATH = "metrics"; 
  public static final String ACCOUNT_NAME_PATH_PARAM = "accountName";
  public static final String ACCOUNTS_PATH = "accounts";
  public static final String DELETE_PATH = "delete";
  public static final String SEARCH_PATH = "search";
  
  private MetricsConstants() {
    // Prevents instantiation of class
  }

}
