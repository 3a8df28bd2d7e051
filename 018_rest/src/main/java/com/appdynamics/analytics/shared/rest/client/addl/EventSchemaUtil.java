/*
 * Static helpers that map event types and schema names to storage-side names and turn date inputs
 * into epoch milliseconds. Timestamp lookups consult FieldConstants, and schema names are checked
 * against the internal schema sets in SchemaNameConstants.
 */
package com.appdynamics.analytics.shared.rest.client.addl;

import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.shared.rest.client.adql.SchemaNameConstants;

import org.joda.time.DateTime;

public class EventSchemaUtil {


    private EventSchemaUtil() {}

    /**
     * Falls back to eventTimestamp unless the event type is a mapping key; keys match exactly, so
     * mobilecrashreport gives appcrashtimestamp but MobileCrashReport gives eventTimestamp.
     */
    public static String getTimestampFieldNameForEventType(String eventType) {
        String timestamp = "eventTimestamp";
        if(FieldConstants.DEFAULT_TIMESTAMP_FIELD_MAPPING.containsKey(eventType))
            timestamp = FieldConstants.DEFAULT_TIMESTAMP_FIELD_MAPPING.get(eventType);

        return timestamp;
    }

    public static FieldReference getTimestampFieldForEventType(String eventType) {
        return FieldReference.named(getTimestampFieldNameForEventType(eventType));
    }


    /**
     * A numeric string such as 1500000000000 is returned as that number; anything else, null
     * included, goes to the ISO-8601 parser.
     */
    public static Long parseDateTimeAsEpochOrString(String dateTime) {
        // epoch milliseconds
        try {
            return Long.parseLong(dateTime);
        } catch (NumberFormatException e) {
            // ISO-8601 date time string
            return parseDateToDateTime(dateTime).getMillis();
        }
    }

    public static DateTime parseDateToDateTime(String dateTime) {
        try {
            return DateTime.parse(dateTime);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("Failed to parse date time: [%s]", dateTime), e);
        }
    }

    /**
     * Lower-cases first, so Orders and ORDERS both become custom_orders when not internal;
     * internal names use their friendly mapping if one exists, else the lower-cased name.
     */
    public static String getEsEventTypeFromSchemaName(String schemaName) {
        String normalizedSchemaName = schemaName.toLowerCase();
        // Check if it is a custom schema
        if (!SchemaNameConstants.INTERNAL_EVENT_SCHEMA_NAMES.contains(normalizedSchemaName)) {
            return String.format("%s%s", "custom_", normalizedSchemaName);
        }

        if (SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.containsKey(normalizedSchemaName)) {
            return SchemaNameConstants.SCHEMA_NAME_FRIENDLY_MAPPINGS.get(normalizedSchemaName);
        }

        return normalizedSchemaName;
    }
}
