/*
 * Turns each controller-side configuration DTO into a PipelineStageConfiguration: a stage URI plus
 * a map of properties. Every method is static and stateless. Each builds a fresh LinkedHashMap, so
 * properties keep their insertion order, and hands it with the URI to stage. Top-level keys come
 * from ConfigurationConstants, while entries inside per-field lists use literal keys. Callers
 * choose which stages to build and in what order; nothing here chains stages into a pipeline.
 */
package com.appdynamics.analytics.log.shared.agent.configurator;

import com.appdynamics.analytics.log.shared.agent.ConfigurationConstants;
import com.appdynamics.analytics.log.shared.dto.AddFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.AutoRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldInfo;
import com.appdynamics.analytics.log.shared.dto.GrokFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.KeyValueExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogField;
import com.appdynamics.analytics.log.shared.dto.ManualRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.MaskConfiguration;
import com.appdynamics.analytics.log.shared.dto.MaskTypeDTO;
import com.appdynamics.analytics.log.shared.dto.MultiLineConfiguration;
import com.appdynamics.analytics.log.shared.dto.RemoveFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.RenameConfiguration;
import com.appdynamics.analytics.log.shared.dto.TimestampConfiguration;
import com.appdynamics.analytics.log.shared.dto.TimestampFilterConfiguration;
import com.appdynamics.analytics.log.shared.dto.TypeConversionConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.appdynamics.analytics.pipeline.xform.Constants;
import com.appdynamics.common.util.type.ValueType;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the pipeline stage of each controller configuration: the stage URI and the properties the stage reads.
 */
public final class PipelineStageConfigurationConverter {

    /**
     * Stage URIs. Some are public for callers outside this package. A few stages below take their
     * URI from Constants instead.
     */
    static final String MULTI_LINE_STAGE_URI = "xform:multiline";
    public static final String MAP_STAGE_URI = "xform:map";
    public static final String REGEX_STAGE_URI = "xform:regex";
    static final String KEY_VALUE_STAGE_URI = "xform:keyValue";
    static final String REQUEST_GUID_STAGE_URI = "xform:requestGuid";
    static final String DATE_TIME_STAGE_URI = "xform:dateTime";
    static final String DUPLICATE_TIMESTAMP_STAGE_URI = "xform:duplicateTimestamp";
    static final String FIELD_REMOVAL_STAGE_URI = "xform:field:remove";
    static final String FIELD_MASKING_STAGE_URI = "xform:field:mask";
    static final String FIELD_RENAME_STAGE_URI = "xform:field:rename";
    static final String FIELD_TYPE_CONVERSION_STAGE_URI = "xform:field:typeConversion";
    public static final String FIELD_RESTRICTION_STAGE_URI = "xform:field:restrict";
    public static final String MAP_TO_JSON_STAGE_URI = "xform:map2json";
    public static final String TAP_STAGE_URI = "xform:tap";

    private PipelineStageConfigurationConverter() {
    }

    /**
     * A line that starts with the match value, or that the regex matches at its start, begins a new event. With
     * NONE every line is an event of its own.
     */
    public static PipelineStageConfiguration createMultiLineStageConfiguration(MultiLineConfiguration configuration) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // A null match type throws NullPointerException in this switch. Any type other than
        // STARTS_WITH and REGEX falls to default and writes an empty STARTS_WITH value.
        switch (configuration.getMatchType()) {
            case STARTS_WITH:
                properties.put(ConfigurationConstants.STARTS_WITH, configuration.getMatchValue());
                break;
            case REGEX:
                properties.put(ConfigurationConstants.REGEX, configuration.getMatchValue());
                break;
            default:
                properties.put(ConfigurationConstants.STARTS_WITH, "");
        }
        // The same action is written whichever match type was chosen.
        properties.put(ConfigurationConstants.MATCH_ACTION, ConfigurationConstants.NEW);
        return stage(MULTI_LINE_STAGE_URI, properties);
    }

    public static PipelineStageConfiguration createMapStageConfiguration() {
        // An empty but mutable property map, as for the other property-less stages.
        return stage(MAP_STAGE_URI, new LinkedHashMap<>());
    }

    /**
     * The value is cast to the configured type (a string when none is set).
     */
    public static PipelineStageConfiguration createAddFieldStageConfiguration(AddFieldConfiguration configuration) {
        // A null type still falls back to STRING even though the field defaults to STRING, because
        // JSON or the three-argument constructor can set null.
        ValueType type = configuration.getType() == null ? ValueType.STRING : configuration.getType();
        Map<String, Object> properties = new LinkedHashMap<>();
        // The added field's name is itself the property key, and its value is whatever type.cast
        // returns.
        properties.put(configuration.getField(), type.cast(configuration.getValue()));
        return stage(Constants.ADD_FIELD_STAGE_URI, properties);
    }

    public static PipelineStageConfiguration createAutoRegexStageConfiguration(AutoRegexFieldExtractionConfiguration configuration) {
        // Every listed field becomes an alias of the one regex.
        return createRegexStageConfiguration(configuration.getRegex(), configuration.getFields());
    }

    public static PipelineStageConfiguration createManualRegexStageConfiguration(ManualRegexFieldExtractionConfiguration configuration) {
        // A manual regex yields a single field, wrapped in a one-element list so both kinds share
        // one builder. ImmutableList.of throws when that field is null.
        return createRegexStageConfiguration(configuration.getRegex(), ImmutableList.of(configuration.getField()));
    }

    /**
     * One regex pattern whose aliases are the fields, each with its type.
     */
    private static PipelineStageConfiguration createRegexStageConfiguration(String regex, List<LogField> fields) {
        // aliases and valueTypes are parallel lists: index i of each belongs to the i-th field, so
        // they must be filled in the same loop.
        List<String> aliases = new ArrayList<>();
        List<String> valueTypes = new ArrayList<>();
        for (LogField field : fields) {
            aliases.add(field.getFieldName());
            // Types are written as enum names, and a null type as STRING. For example, a field
            // user with no type adds "user" and "STRING".
            valueTypes.add((field.getType() == null ? ValueType.STRING : field.getType()).name());
        }
        Map<String, Object> pattern = new LinkedHashMap<>();
        pattern.put(ConfigurationConstants.REGEX, regex);
        pattern.put("alias", aliases);
        pattern.put("valueType", valueTypes);
        Map<String, Object> properties = new LinkedHashMap<>();
        // REGEX_PATTERNS takes a list; this builder always puts exactly one pattern map in it.
        properties.put(ConfigurationConstants.REGEX_PATTERNS, ImmutableList.of(pattern));
        return stage(REGEX_STAGE_URI, properties);
    }

    /**
     * Only the keys of keyToField are kept, each under the name of its field.
     */
    public static PipelineStageConfiguration createKeyValueStageConfiguration(KeyValueExtractionConfiguration configuration) {
        // Keeps only each field's name; the type inside FieldInfo is dropped here. Order follows
        // the iteration order of getKeyToField.
        Map<String, Object> keyToField = new LinkedHashMap<>();
        for (Map.Entry<String, FieldInfo> entry : configuration.getKeyToField().entrySet()) {
            keyToField.put(entry.getKey(), entry.getValue().getFieldName());
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        // Optional settings are left out when null instead of being written as null. Separators
        // and splits are written even when null.
        if (configuration.getSource() != null) {
            properties.put(ConfigurationConstants.SOURCE, configuration.getSource());
        }
        properties.put(ConfigurationConstants.SEPARATORS, configuration.getSeparators());
        properties.put(ConfigurationConstants.SPLITS, configuration.getSplits());
        if (configuration.getTrim() != null) {
            properties.put(ConfigurationConstants.TRIM, configuration.getTrim());
        }
        // INCLUDE holds the same keys as KEY_TO_FIELD, in the same order, copied into a separate
        // list.
        properties.put(ConfigurationConstants.INCLUDE, new ArrayList<>(keyToField.keySet()));
        properties.put(ConfigurationConstants.KEY_TO_FIELD, keyToField);
        return stage(KEY_VALUE_STAGE_URI, properties);
    }

    public static PipelineStageConfiguration createGrokStageConfiguration(GrokFieldExtractionConfiguration configuration) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // PATTERNS takes a list, so the single grok pattern is wrapped in one. A null pattern
        // makes ImmutableList.of throw.
        properties.put(ConfigurationConstants.PATTERNS, ImmutableList.of(configuration.getPattern()));
        return stage(Constants.GROK_STAGE_URI, properties);
    }

    /**
     * The stage copies the value captured under the alias into the request GUID field. The key is not a property
     * of the stage.
     */
    public static PipelineStageConfiguration createRequestGuidStageConfiguration(String key, String alias) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put(ConfigurationConstants.SOURCE, alias);
        return stage(REQUEST_GUID_STAGE_URI, properties);
    }

    public static PipelineStageConfiguration createDateTimeStageConfiguration(TimestampConfiguration configuration) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // The timestamp regex goes under PATTERN. A null time zone is left out rather than
        // written.
        properties.put(ConfigurationConstants.PATTERN, configuration.getTimestampRegexPattern());
        if (configuration.getTimeZone() != null) {
            properties.put(ConfigurationConstants.TIME_ZONE, configuration.getTimeZone());
        }
        return stage(DATE_TIME_STAGE_URI, properties);
    }

    public static PipelineStageConfiguration createTimestampFilterStageConfiguration(TimestampFilterConfiguration configuration) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // A null source is left out; the hour count is always written.
        if (configuration.getSource() != null) {
            properties.put(ConfigurationConstants.SOURCE, configuration.getSource());
        }
        properties.put(ConfigurationConstants.COLLECT_LAST_N_HOURS, configuration.getCollectLastNHours());
        return stage(Constants.TIMESTAMP_FILTER_URI, properties);
    }

    public static PipelineStageConfiguration createDuplicateTimeCorrectionConfiguration() {
        return stage(DUPLICATE_TIMESTAMP_STAGE_URI, new LinkedHashMap<>());
    }

    public static PipelineStageConfiguration createFieldRemovalStage(RemoveFieldConfiguration configuration) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // The field list is copied, so later changes to the configuration's list do not reach the
        // stage.
        properties.put(ConfigurationConstants.FIELDS, new ArrayList<>(configuration.getFields()));
        return stage(FIELD_REMOVAL_STAGE_URI, properties);
    }

    /**
     * One mask per field. The mask type is written as the stage's MaskingType spells it (REPEAT, REPLACE).
     */
    public static PipelineStageConfiguration createFieldMaskingStageConfiguration(MaskConfiguration configuration) {
        // Only REPLACE maps to the replace string; every other value, null included, maps to
        // REPEAT.
        String maskType = configuration.getMaskType() == MaskTypeDTO.REPLACE ? Constants.REPLACE_STRING : Constants.REPEAT_STRING;
        List<Map<String, Object>> maskFields = new ArrayList<>();
        // Each field gets its own mask map repeating the shared replace string and index range.
        // For example, fields a and b give two maps that differ only in "field".
        for (String field : configuration.getFields()) {
            Map<String, Object> mask = new LinkedHashMap<>();
            mask.put("maskType", maskType);
            mask.put("field", field);
            mask.put("replaceString", configuration.getReplaceString());
            mask.put("startIndex", configuration.getStartIndex());
            mask.put("endIndex", configuration.getEndIndex());
            maskFields.add(mask);
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put(ConfigurationConstants.MASK_FIELDS, maskFields);
        return stage(FIELD_MASKING_STAGE_URI, properties);
    }

    public static PipelineStageConfiguration createFieldRenameStageConfiguration(RenameConfiguration configuration) {
        List<Map<String, Object>> fields = new ArrayList<>();
        // Each entry becomes a map of the old name under "field" and the new name under "alias",
        // in the iteration order of getFields.
        for (Map.Entry<String, String> entry : configuration.getFields().entrySet()) {
            Map<String, Object> rename = new LinkedHashMap<>();
            rename.put("field", entry.getKey());
            rename.put("alias", entry.getValue());
            fields.add(rename);
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put(ConfigurationConstants.FIELDS, fields);
        return stage(FIELD_RENAME_STAGE_URI, properties);
    }

    public static PipelineStageConfiguration createFieldTypeConversionStageConfiguration(TypeConversionConfiguration configuration) {
        List<Map<String, Object>> fields = new ArrayList<>();
        for (String field : configuration.getFields()) {
            Map<String, Object> conversion = new LinkedHashMap<>();
            conversion.put("field", field);
            // Every field gets the same type and format. A null type throws NullPointerException
            // on name().
            conversion.put("type", configuration.getType().name());
            conversion.put("format", configuration.getFormat());
            fields.add(conversion);
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put(ConfigurationConstants.FIELDS, fields);
        return stage(FIELD_TYPE_CONVERSION_STAGE_URI, properties);
    }

    public static PipelineStageConfiguration createFieldRestrictionStageConfiguration() {
        return stage(FIELD_RESTRICTION_STAGE_URI, new LinkedHashMap<>());
    }

    public static PipelineStageConfiguration createMap2JsonStageConfiguration(boolean clearMaps) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // The flag is passed to the stage as given.
        properties.put(ConfigurationConstants.CLEAR_MAPS, clearMaps);
        return stage(MAP_TO_JSON_STAGE_URI, properties);
    }

    /**
     * The events go to the publishing side under the event type.
     */
    public static PipelineStageConfiguration createTapStageConfiguration(String eventType) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put(ConfigurationConstants.QUEUE_NAME, eventType);
        return stage(TAP_STAGE_URI, properties);
    }

    /**
     * The single place where results are built; every create method ends here.
     */
    private static PipelineStageConfiguration stage(String uri, Map<String, Object> properties) {
        return new PipelineStageConfiguration(uri, properties);
    }
}
