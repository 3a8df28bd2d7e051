/*
 * Defines the string segments and path-parameter names for the metric processor's versioned
 * endpoints: accounts, event types, schemas, clusters, duplicate-event reports and metric
 * configurations. The class holds only constants and cannot be instantiated.
 */
package com.appdynamics.analytics.metricprocessor.api.common;

public final class MetricProcessorConstants {

  public static final String V1_PATH = "v1";
  /**
   * Built from V1_PATH, so it resolves to "v1/metric-processor". Changing V1_PATH changes this
   * base too.
   */
  public static final String VERSIONED_BASE_PATH = V1_PATH + "/metric-processor";

  public static final String ACCOUNTS_PATH = "accounts";
  public static final String ACCOUNT_NAME_PATH_PARAM = "accountName";

  public static final String EVENT_SCHEMAS_PATH = "schemas";
  public static final String EVENTS_PATH = "events";
  public static final String EVENT_TYPE_PATH_PARAM = "eventType";

  public static final String CLUSTERS_PATH = "clusters";
  public static final String CLUSTER_NAME_PATH_PARAM = "clusterName";
  public static final String DUPLICATE_EVENTS_REPORT_PATH = "duplicate-events-report";

  public static final String METRIC_CONFIGURATIONS_PATH = "metric-configs";
  public static final String METRIC_ID_PATH_PARAM = "metricId";
  public static final String METRICS_PATH = "metrics";
  public static final String SEARCH_PATH = "search";

  /**
   * The private constructor keeps this constants holder from being instantiated.
   */
  private MetricProcessorConstants() {}
}
