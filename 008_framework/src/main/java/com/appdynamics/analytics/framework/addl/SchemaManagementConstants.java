/*
 * Shared constants: a period character, two timestamp field names and three strings naming schema
 * update operations; the private constructor blocks instantiation.
 */
package com.appdynamics.analytics.framework.addl;

public final class SchemaManagementConstants {

    public static final char PERIOD = '.';
    public static final String EVENT_TIMESTAMP = "eventTimestamp";
    public static final String PICKUP_TIMESTAMP = "pickupTimestamp";

    public static final String UPDATE_EVENT_SCHEMA_ADD = "add";
    public static final String UPDATE_EVENT_SCHEMA_RENAME = "rename";
    public static final String UPDATE_EVENT_SCHEMA_DELETE = "delete";

    private SchemaManagementConstants() {
        // prevent construction of class
    }
}
