/*
 * Gathers string constants used by the metrics API: system property key names under the
 * ad.metric.processor prefix, and the path segments and query parameter names that make up its
 * REST routes. Only constants live here, and the private constructor keeps the class from being
 * instantiated.
 */
package com.appdynamics.analytics.metrics.api;

public final class MetricsConstants {
    public static final String ENABLED_CLUSTERS_PROP = "ad.metric.processor.enabled.clusters";
    public static final String ENABLED_ACCOUNTS_PROP = "ad.metric.processor.enabled.accounts";
    public static final String DISABLED_ACCOUNTS_PROP = "ad.metric.processor.disabled.accounts";
    public static final String ENABLED_CONFIG_CREATE_ALL_PROP = "ad.metric.processor.enabled.configCreateAll";
    public static final String ENABLED_CUSTOM_EVENTS_PROP = "ad.metric.processor.enabled.customEvents";

    public static final String V1_PATH = "v1";
    public static final String METRIC_CONFIGURATIONS_PATH = "metric-configs";
    /**
     * Built by concatenation of compile-time constants, so it reads "v1/metric-configs"; renaming
     * either segment moves this base path with it.
     */
    public static final String METRIC_CONFIGURATIONS_BASE_PATH = V1_PATH + "/" + METRIC_CONFIGURATIONS_PATH;
    public static final String METRICS_PATH = "metrics";
    public static final String VALIDATION_PATH = "validate";
    public static final String ACCOUNT_NAME_PATH_PARAM = "accountName";
    public static final String ACCOUNTS_PATH = "accounts";
    public static final String DELETE_PATH = "delete";
    public static final String FORCE_DELETE_QUERY_PARAM = "force";
    public static final String CLUSTER_DELETE_QUERY_PARAM = "cluster";

    public static final String SEARCH_PATH = "search";

    private MetricsConstants() {
    }
}
