/*
 * Binds the slm_perf_record_v1 event type to its mapping JSON on the classpath, which the parent
 * class loads on first request.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice.creator;

public class AnalyticsSlmRecordEventTypeCreator extends FileBasedEventTypeCreator {
    private static final String EVENT_TYPE = "slm_perf_record_v1";
    public static final String MAPPING_JSON = "/eventservice/slm_perf_record_v1_mapping.json";

    public AnalyticsSlmRecordEventTypeCreator() {
        super(EVENT_TYPE, MAPPING_JSON);
    }

}
