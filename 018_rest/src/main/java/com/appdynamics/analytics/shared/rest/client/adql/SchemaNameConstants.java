/*
 * Defines the canonical event type names and, in a static initializer, builds a lookup from many
 * friendly spellings to those names, along with sets that group them. addNameMappingVariations
 * expands each space-separated friendly name into joined, hyphenated and underscored forms, each
 * also with a trailing "s". The map must be built before INTERNAL_EVENT_SCHEMA_NAMES, which is
 * taken from its keys and values. All keys are lowercase, which is why
 * EventAccessFilterQueryMetadata lowercases the FROM text before the lookup. The class only holds
 * static data and cannot be instantiated.
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Set of constants for the known event type names in the system and variations on those names.
 */
public final class SchemaNameConstants {
    /**
     * Canonical event type names; each one is a value in SCHEMA_NAME_FRIENDLY_MAPPINGS and a
     * member of INTERNAL_EVENT_TYPES.
     */
    public static final String LOG_EVENT_TYPE = "log_v1";

    // Business transaction schema name.
    public static final String BIZ_TXN_EVENT_TYPE = "biz_txn_v1";

    public static final String SLM_RECORD = "slm_perf_record_v1";

    public static final String AUTO_COLLECTED_METHOD_INFO_RECORD = "auto_collected_method_info_v1";

    // EUM schema names
    public static final String BROWSER_RECORD = "browserrecord";
    public static final String BROWSER_RESOURCE_RECORD = "browserresourcerecord";
    public static final String MOBILE_CRASH_REPORT = "mobilecrashreport";
    public static final String MOBILE_SNAPSHOT = "mobilesnapshot";
    public static final String MOBILE_BREADCRUMB = "mobilebreadcrumb";
    public static final String MOBILE_TIMER_RECORD = "mobiletimerrecord";
    public static final String MOBILE_UI_RECORD = "mobileuirecord";
    public static final String MOBILE_INFOPOINT_RECORD = "mobileinfopointrecord";
    public static final String MOBILE_METRIC_RECORD = "mobilemetricrecord";
    public static final String SESSION_RECORD = "sessionrecord";
    public static final String MOBILE_SESSION_RECORD = "mobilesessionrecord";
    public static final String SYNTH_SESSION_RECORD = "synthsessionrecord";
    public static final String SYNTH_BROWSER_RECORD = "synthbrowserrecord";

    // DBMON schema names
    public static final String DBMON_QUERY_STAT = "dbmon-query-stat";
    public static final String DBMON_WAIT_TIME = "dbmon-wait-time";
    public static final String DBMON_PLAN_DETAILS = "dbmon-execution-plan-details";
    public static final String DBMON_SNAPSHOT_QUERIES = "dbmon-snapshot-queries";
    public static final String DBMON_BUCKET_STAT = "dbmon-bucket-stat";
    public static final String DBMON_BLOCK_STATE = "dbmon-block-state";

    // APP_TRACING
    public static final String APM_SNAPSHOT = "apmsnapshot";
    public static final String APM_RSD = "apmrsd";
    public static final String APM_EVENT = "apmevent";

    public static final String IOT_RECORD = "iotrecord";

    // Mobile non-fatal issue records
    public static final String MOBILE_NON_FATAL_ISSUE_RECORD = "mobilenonfatalissuerecord";

    /** How to recognize a custom event type. */
    public static final String CUSTOM_PREFIX = "custom_";

    /** A map of common/known event names to a normalized event name */
    public static final ImmutableMap<String, String> SCHEMA_NAME_FRIENDLY_MAPPINGS;
    /**
     * Union of every friendly key and every canonical name, so a lookup matches either spelling.
     */
    public static final ImmutableSet<String> INTERNAL_EVENT_SCHEMA_NAMES;
    /**
     * Canonical names only; the EUM set below is a subset of it.
     */
    public static final ImmutableSet<String> INTERNAL_EVENT_TYPES;
    public static final ImmutableSet<String> INTERNAL_EUM_EVENT_TYPES;
    /**
     * Subset of INTERNAL_EUM_EVENT_TYPES.
     */
    public static final ImmutableSet<String> INTERNAL_SYNTHETIC_AND_IOT_EVENT_TYPES;

    static {
        // Keys must be unique across every call below, because Guava's ImmutableMap.Builder.build
        // throws IllegalArgumentException on a duplicate key, even when both entries map to the
        // same value.
        ImmutableMap.Builder<String, String> mappings = new ImmutableMap.Builder<>();
        addNameMappingVariations(mappings, "transaction", BIZ_TXN_EVENT_TYPE);
        addNameMappingVariations(mappings, "bt", BIZ_TXN_EVENT_TYPE);
        addNameMappingVariations(mappings, "log", LOG_EVENT_TYPE);
        addNameMappingVariations(mappings, "auto collected method info", AUTO_COLLECTED_METHOD_INFO_RECORD);
        addNameMappingVariations(mappings, "slm record", SLM_RECORD);

        // EUM events
        addNameMappingVariations(mappings, "browser record", BROWSER_RECORD);
        addNameMappingVariations(mappings, "browser resource record", BROWSER_RESOURCE_RECORD);
        addNameMappingVariations(mappings, "mobile crash report", MOBILE_CRASH_REPORT);
        addNameMappingVariations(mappings, "mobile snapshot", MOBILE_SNAPSHOT);
        addNameMappingVariations(mappings, "session record", SESSION_RECORD);
        // "session" and "session record" map to the same name but produce distinct keys, so they
        // can coexist.
        addNameMappingVariations(mappings, "web session", SESSION_RECORD);
        addNameMappingVariations(mappings, "session", SESSION_RECORD);
        addNameMappingVariations(mappings, "web session record", SESSION_RECORD);
        addNameMappingVariations(mappings, "mobile session record", MOBILE_SESSION_RECORD);
        addNameMappingVariations(mappings, "mobile bread crumb", MOBILE_BREADCRUMB);
        addNameMappingVariations(mappings, "mobile timer record", MOBILE_TIMER_RECORD);
        addNameMappingVariations(mappings, "mobile ui record", MOBILE_UI_RECORD);
        addNameMappingVariations(mappings, "mobile info point record", MOBILE_INFOPOINT_RECORD);
        addNameMappingVariations(mappings, "mobile metric record", MOBILE_METRIC_RECORD);
        addNameMappingVariations(mappings, "synth session record", SYNTH_SESSION_RECORD);
        addNameMappingVariations(mappings, "synth browser record", SYNTH_BROWSER_RECORD);

        // DBMon events
        addNameMappingVariations(mappings, "dbmon query stat", DBMON_QUERY_STAT);
        addNameMappingVariations(mappings, "dbmon wait time", DBMON_WAIT_TIME);
        addNameMappingVariations(mappings, "dbmon execution plan detail", DBMON_PLAN_DETAILS);
        addNameMappingVariations(mappings, "dbmon snapshot queries", DBMON_SNAPSHOT_QUERIES);
        addNameMappingVariations(mappings, "dbmon bucket stat", DBMON_BUCKET_STAT);
        addNameMappingVariations(mappings, "dbmon block state", DBMON_BLOCK_STATE);

        //APM events
        addNameMappingVariations(mappings, "apm event", APM_EVENT);
        addNameMappingVariations(mappings, "apm rsd", APM_RSD);
        addNameMappingVariations(mappings, "apm request segment data", APM_RSD);
        addNameMappingVariations(mappings, "apm snapshot", APM_SNAPSHOT);

        // IoT events
        addNameMappingVariations(mappings, "iot record", IOT_RECORD);

        // Mobile Non Fatal Issue event
        addNameMappingVariations(mappings, "mobile non fatal issue record", MOBILE_NON_FATAL_ISSUE_RECORD);

        // Put directly rather than through addNameMappingVariations, so only this exact key is
        // added, with no plural or separator variants.
        mappings.put("biz_txn", BIZ_TXN_EVENT_TYPE);

        // Built before the sets because INTERNAL_EVENT_SCHEMA_NAMES reads the finished map.
        SCHEMA_NAME_FRIENDLY_MAPPINGS = mappings.build();
        INTERNAL_EVENT_SCHEMA_NAMES = new ImmutableSet.Builder<String>()
            .addAll(SCHEMA_NAME_FRIENDLY_MAPPINGS.keySet())
            .addAll(SCHEMA_NAME_FRIENDLY_MAPPINGS.values())
            .build();
        INTERNAL_EVENT_TYPES = new ImmutableSet.Builder<String>()
            .add(LOG_EVENT_TYPE)
            .add(BIZ_TXN_EVENT_TYPE)
            .add(SLM_RECORD)
            .add(AUTO_COLLECTED_METHOD_INFO_RECORD)
            .add(BROWSER_RECORD)
            .add(BROWSER_RESOURCE_RECORD)
            .add(MOBILE_CRASH_REPORT)
            .add(MOBILE_SNAPSHOT)
            .add(MOBILE_BREADCRUMB)
            .add(MOBILE_TIMER_RECORD)
            .add(MOBILE_UI_RECORD)
            .add(MOBILE_INFOPOINT_RECORD)
            .add(MOBILE_METRIC_RECORD)
            .add(MOBILE_NON_FATAL_ISSUE_RECORD)
            .add(SESSION_RECORD)
            .add(MOBILE_SESSION_RECORD)
            .add(SYNTH_SESSION_RECORD)
            .add(SYNTH_BROWSER_RECORD)
            .add(IOT_RECORD)
            .add(DBMON_QUERY_STAT)
            .add(DBMON_WAIT_TIME)
            .add(DBMON_PLAN_DETAILS)
            .add(DBMON_SNAPSHOT_QUERIES)
            .add(DBMON_BUCKET_STAT)
            .add(DBMON_BLOCK_STATE)
            .add(APM_SNAPSHOT)
            .add(APM_RSD)
            .add(APM_EVENT)
            .build();
        INTERNAL_EUM_EVENT_TYPES = new ImmutableSet.Builder<String>()
                .add(BROWSER_RECORD)
                .add(BROWSER_RESOURCE_RECORD)
                .add(SESSION_RECORD)
                .add(MOBILE_SESSION_RECORD)
                .add(MOBILE_CRASH_REPORT)
                .add(SYNTH_SESSION_RECORD)
                .add(SYNTH_BROWSER_RECORD)
                .add(MOBILE_SNAPSHOT)
                .add(IOT_RECORD)
                .add(MOBILE_NON_FATAL_ISSUE_RECORD)
                .build();
        INTERNAL_SYNTHETIC_AND_IOT_EVENT_TYPES = new ImmutableSet.Builder<String>()
                .add(SYNTH_SESSION_RECORD)
                .add(SYNTH_BROWSER_RECORD)
                .add(IOT_RECORD)
                .build();
    }

    /**
     * Prevents instantiation; every member is static.
     */
    private SchemaNameConstants() {
    }

    /**
     * Adds the space separated base name to the mapping in all its variations: the parts joined directly, or with "-" or "_"
     * between any of them, each also in a plural form with a trailing "s".
     */
    private static void addNameMappingVariations(ImmutableMap.Builder<String, String> builder, String baseName, String mapToName) {
        // StringUtils.split drops empty tokens, so repeated spaces never produce empty parts.
        String[] parts = StringUtils.split(baseName, ' ');

        if (parts.length > 1) {
            // baseName becomes the joined form here, and the final two puts below use that form.
            baseName = StringUtils.join(parts, "");
            // One bit for each gap between parts; with 3 parts there are 4 masks, and masks 1 to 3
            // give "a-bc", "ab-c" and "a-b-c". Together with the underscore forms, the plurals and
            // the joined form, that makes 14 keys in all.
            int variations = 1 << (parts.length - 1);

            // Every non-empty combination of separator positions is added, once with "-" and once with "_".
            // The combination without any separator is baseName, which is added below.
            for (int variation = 1; variation < variations; variation++) {
                // A single name never mixes "-" and "_"; each mask is written once with each
                // separator.
                for (String separator : new String[] {"-", "_"}) {
                    StringBuilder friendlyName = new StringBuilder();
                    friendlyName.append(parts[0]);

                    for (int j = 1; j < parts.length; j++) {
                        // Bit (j - 1) of the variation decides whether a separator goes before part j
                        if ((variation & (1 << (j - 1))) != 0) {
                            friendlyName.append(separator);
                        }
                        friendlyName.append(parts[j]);
                    }

                    builder.put(friendlyName.toString(), mapToName);
                    // The plural is made by appending to the builder that was just used for the
                    // singular put, so it always equals the singular plus "s".
                    friendlyName.append('s');
                    builder.put(friendlyName.toString(), mapToName);
                }
            }
        }

        // With one part this is just the name and its plural; "slm record" gives "slmrecord" and
        // "slmrecords" here, after "slm-record", "slm-records", "slm_record" and "slm_records"
        // from the loop.
        builder.put(baseName, mapToName);
        builder.put(baseName + 's', mapToName);
    }
}
