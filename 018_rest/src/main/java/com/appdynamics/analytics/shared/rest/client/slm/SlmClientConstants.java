/*
 * Holds the path segments and query parameter names the SLM client uses to build its requests.
 * RestSlmPerfConfigsClient chains them, for example performance-configs, then a configuration id,
 * then generate-records.
 */
package com.appdynamics.analytics.shared.rest.client.slm;

public final class SlmClientConstants {

    /**
     * The same "v1/slm" text that RestSlmPerfConfigsClient assembles for its base path, but
     * without the leading slash.
     */
    public static final String VERSIONED_BASE_PATH = "v1/slm";
    public static final String CONFIGS = "performance-configs";
    public static final String JOB_HISTORY = "job-history";
    public static final String RECORDS = "records";
    public static final String QUERY = "query";
    public static final String GENERATE_RECORDS = "generate-records";

    // Query parameters & Request Keys
    public static final String ACCOUNT_QUERY_PARAM = "account";
    public static final String ACTIVE_QUERY_PARAM = "active";
    public static final String CONFIGURATION_NAME = "configuration-name";
    public static final String PERF_CONFIG_ID = "perfConfigId";
    public static final String AUDIT_RECORDS = "audit-records";
    public static final String OFFSET_QUERY_PARAM = "offset";
    public static final String LIMIT_QUERY_PARAM = "limit";
    public static final String START_DATE_TIME = "start-date-time";
    public static final String END_DATE_TIME = "end-date-time";
    public static final String SLM_RECORD_TYPE = "record-type";

    /**
     * Private, so the class can only be used as a holder of constants.
     */
    private SlmClientConstants() { }
}
