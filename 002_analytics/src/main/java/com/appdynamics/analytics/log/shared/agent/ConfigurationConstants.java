/*
 * Holds configuration key strings and one sentinel value for the log agent's configuration code.
 * The class only exposes static constants and cannot be instantiated. Most values are camel-case
 * keys, while REQUEST_GUID is upper case because PipelineConfigurationConverter looks it up among
 * Grok field names.
 */
package com.appdynamics.analytics.log.shared.agent;

public final class ConfigurationConstants {

    public static final String STARTS_WITH = "startsWith";
    public static final String REGEX = "regex";
    public static final String MATCH_ACTION = "matchAction";
    public static final String NEW = "new";
    public static final String PATTERNS = "patterns";
    public static final String REGEX_PATTERNS = "regexPatterns";
    public static final String ACCESS_KEY = "key";
    public static final String SOURCE = "source";
    /**
     * Matched against the field names a Grok pattern defines, so a pattern's field must use
     * exactly this spelling to trigger the request GUID stage.
     */
    public static final String REQUEST_GUID = "REQUEST_GUID";
    public static final String SOURCE_TYPE = "sourceType";
    public static final String SEPARATORS = "separators";
    public static final String SPLITS = "splits";
    public static final String TRIM = "trim";
    public static final String INCLUDE = "include";
    public static final String KEY_TO_FIELD = "keyToField";
    public static final String PATTERN = "pattern";
    public static final String COLLECT_LAST_N_HOURS = "collectLastNHours";
    public static final String CLEAR_MAPS = "clearMaps";
    public static final String QUEUE_NAME = "queueName";
    public static final String FIELDS = "fields";
    public static final String MASK_FIELDS = "maskFields";
    public static final String REPEAT_STRING = "repeat";
    public static final String REPLACE_STRING = "replace";
    public static final String EXTRACT_FIELDS_FROM_PATH = "pathExtractedFieldsGrok";
    public static final String TIME_ZONE = "overrideTimeZone";
    public static final String AGENT_ID = "agentId";
    public static final String PREV_CONFIG_HASH = "prevConfigHash";


    /**
     * Declared as a boxed Long holding -1, so it can be assigned to or compared by equals with
     * Long values directly.
     */
    public static final Long CONFIG_NO_CHANGE_SENTINEL = -1L;

    private ConfigurationConstants() {
        // private c'tor, this class should only contain static values
    }
}
