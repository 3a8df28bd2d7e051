/*
 * String constants shared by business outcome definitions: separators, field and type names,
 * default milestone fields, and the vendor media type that carries the definition schema version.
 * The type strings and field names are plain literals, while the content type is assembled from
 * the media type, a version parameter name and the schema version number.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.util;

public abstract class Constants {

    public static final String DOT_SEPARATOR = ".";

    public static final String FIELD_MILESTONE_REACHED = "milestoneReached";
    public static final String COMPLETED = "completed";

    public static final String FIELD_TYPE_UNKNOWN = "unknown";
    public static final String FIELD_TYPE_STRING = "string";
    public static final String FIELD_TYPE_INTEGER = "integer";
    public static final String FIELD_TYPE_FLOAT = "float";
    public static final String FIELD_TYPE_BOOLEAN = "boolean";
    public static final String FIELD_TYPE_DATE = "date";
    public static final String FIELD_TYPE_ARRAY = "array";
    public static final String FIELD_TYPE_OBJECT = "object";

    public static final String BIZ_OUTCOME_VENDOR_MEDIA_TYPE = "application/vnd.appd.biz.outcomes+json";
    public static final String BIZ_OUTCOME_VENDOR_CONTENT_TYPE_VERSION = "v";
    /**
     * Joins to "application/vnd.appd.biz.outcomes+json;v=", so a version number only has to be
     * appended.
     */
    public static final String BIZ_OUTCOME_VENDOR_CONTENT_TYPE_PREFIX
        = BIZ_OUTCOME_VENDOR_MEDIA_TYPE + ";" + BIZ_OUTCOME_VENDOR_CONTENT_TYPE_VERSION + "=";

    // Schema version of the business outcome definitions, carried in the content type.
    public static final int BIZ_OUTCOME_SCHEMA_VERSION = 2;
    /**
     * Holds the same value as the current schema version, so versions at or above 2 carry
     * definition stats.
     */
    public static final int BIZ_OUTCOME_SCHEMA_VERSION_WITH_DEFINITION_STATS = 2;
    /**
     * With schema version 2 this yields "application/vnd.appd.biz.outcomes+json;v=2".
     */
    public static final String BIZ_OUTCOME_CONTENT_TYPE = BIZ_OUTCOME_VENDOR_CONTENT_TYPE_PREFIX
        + Constants.BIZ_OUTCOME_SCHEMA_VERSION;

    //Constants for default value in the milestone and success criteria
    public final static String TOTAL_TIME = "totalTime";
    public final static String TIME_TAKEN = "timeTaken";
    public final static String USER_EXPERIENCE = "userExperience";
    public static final String DEFINITION_NAME_FIELD = "name";

    /**
     * The private constructor, together with the abstract modifier, keeps the class from being
     * instantiated.
     */
    private Constants() {
    }

    /**
     * Has a single constant, so standard deviation is the only threshold kind that can be named.
     */
    public enum UserExperienceThresholdType {
        STANDARD_DEVIATION
    }
}
