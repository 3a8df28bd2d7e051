package com.appdynamics.analytics.log.shared.field;

import com.appdynamics.analytics.grok.GrokLoaderFactory;
import com.appdynamics.analytics.log.shared.dto.AutoRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FileConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.GrokFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.KeyValueExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogField;
import com.appdynamics.analytics.log.shared.dto.ManualRegexFieldExtractionConfiguration;
import com.appdynamics.common.util.grok.Grok;
import com.appdynamics.common.util.regex.RegexPattern;

import java.util.Set;

/**
 * Collects the fields that the configurations of a log source extract.
 */
public final class FieldExtractor {

    /**
     * Loaded once with the built-in grok patterns.
     */
    private static final Grok GROK = new GrokLoaderFactory().makeGrok();

    private FieldExtractor() {
    }

    /**
     * The fields that the file path's grok pattern extracts; none without a pattern.
     */
    public static void addFieldsFromFileConfig(FileConfigurationDTO config, Set<LogField> fields) {
        if (config != null && config.getPathExtractedFieldsGrok() != null) {
            addGrokPatternAliasesToExtractedFields(config.getPathExtractedFieldsGrok(), fields);
        }
    }

    public static void addFieldsFromGrokConfig(GrokFieldExtractionConfiguration config, Set<LogField> fields) {
        if (config.getPattern() != null) {
            addGrokPatternAliasesToExtractedFields(config.getPattern(), fields);
        }
    }

    public static void addFieldsFromKeyValueConfig(KeyValueExtractionConfiguration config, Set<LogField> fields) {
        fields.addAll(config.getFieldInfos());
    }

    public static void addFieldsFromAutoRegexConfig(AutoRegexFieldExtractionConfiguration config, Set<LogField> fields) {
        if (config.getFields() != null) {
            fields.addAll(config.getFields());
        }
    }

    public static void addFieldsFromManualRegexConfig(ManualRegexFieldExtractionConfiguration config, Set<LogField> fields) {
        if (config.getField() != null) {
            fields.add(config.getField());
        }
    }

    /**
     * Adds one field per alias of the compiled pattern, typed as the pattern types it. A pattern that does not
     * compile throws ConfigurationException.
     */
    public static void addGrokPatternAliasesToExtractedFields(String pattern, Set<LogField> fields) {
        RegexPattern regexPattern = GROK.compile(pattern);
        String[] aliases = regexPattern.getAliases();
        for (int i = 0; i < aliases.length; i++) {
            fields.add(new LogField(aliases[i], regexPattern.getValueTypes()[i]));
        }
    }
}
