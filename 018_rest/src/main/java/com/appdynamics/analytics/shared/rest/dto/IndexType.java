package com.appdynamics.analytics.shared.rest.dto;

/**
 * The supported index types in the backend.
 */
public enum IndexType {
    /**
     * Jackson maps enums by name by default, so renaming a constant changes its wire value.
     */
    LOG, BIZ_TXN, SYNTH_JOB, BROWSER_RECORD, MOBILE_SNAPSHOT, MOBILE_CRASH_REPORT, SESSION_RECORD, WEB_SESSION_RECORD, MOBILE_SESSION_RECORD, SYNTH_SESSION_RECORD, IOT_RECORD, BROWSER_RESOURCE_RECORD, MOBILE_NON_FATAL_ISSUE_RECORD
}
