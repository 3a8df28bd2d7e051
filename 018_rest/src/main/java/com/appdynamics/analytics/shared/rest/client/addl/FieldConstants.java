/*
 * Field-name constants for event timestamps, plus a per-event-type override map that
 * EventSchemaUtil checks before defaulting to eventTimestamp.
 */
package com.appdynamics.analytics.shared.rest.client.addl;

import com.google.common.collect.ImmutableMap;

public class FieldConstants {


    private FieldConstants() {}

    public static final String PICKUP_TIMESTAMP = "pickupTimestamp";
    public static final String EVENT_TIMESTAMP = "eventTimestamp";
    public static final String EVENT_COMPLETION_TIMESTAMP = "eventCompletionTimestamp";
    public static final String IS_CONTINUING_ASYNC_TRANSACTION = "isContinuingAsyncTransaction";

    /**
     * Keys are lower-case event types matched exactly; each value names the timestamp field for
     * that type.
     */
    public static final ImmutableMap<String, String> DEFAULT_TIMESTAMP_FIELD_MAPPING = ImmutableMap.of(
            "mobilecrashreport", "appcrashtimestamp",
            "slm_perf_record_v1", "startTime"

    );
}
