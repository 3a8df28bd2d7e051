/*
 * Holds shared string constants: three property keys naming the clusters and accounts the metric
 * processor is enabled or disabled for, and the URL path segments of the versioned
 * metric-configuration API.
 */
package com.appdynamics.analytics.metrics.api;

public final class MetricsConstants {
    public static final String ENABLED_CLUSTERS_PROP = "ad.metric.processor.enabled.clusters";
    public static final String ENABLED_ACCOUNTS_PROP = "ad.metric.processor.enabled.accounts";
    public static final String DISABLED_ACCOUNTS_PROP = "ad.metric.processor.disabled.accounts";
    public static final String V1_PATH = "v1";
    public static final String METRIC_CONFIGURATIONS_PATH = "metric-configs";
    /**
     * Built at compile time from the two segments above, so it reads "v1/metric-configs"; changing
     * either part changes this value too.
     */
    public static final String METRIC_CONFIGURATIONS_BASE_PATH = V1_PATH + "/" + METRIC_CONFIGURATIONS_PATH;
    public static final String METRICS_PATH = "metrics";
    public static final String VALIDATION_PATH = "validate";
    public static final String ACCOUNT_NAME_PATH_PARAM = "accountName";
    public static final String ACCOUNTS_PATH = "accounts";
    public static final String DELETE_PATH = "delete";
    public static final String SEARCH_PATH = "search";

    private MetricsConstants() {

    }
}
