/*
 * Turns a log source configuration DTO into a pipeline configuration by building an ordered list
 * of stage configurations through PipelineStageConfigurationConverter factory calls. The public
 * entry point delegates to the stage builder, then copies the enabled flag and log source id.
 * Stages follow a fixed order: optional multiline, map, source and sourceType fields, extraction
 * stages in DTO order, timestamp handling, user field operations, field restriction, JSON
 * conversion and a tap. Properties from ConfigurationHelper supply the tap's event type and the
 * access key for an optional request GUID stage, which is added after the first Grok pattern that
 * yields one.
 */
package com.appdynamics.analytics.log.shared.agent.configurator;

import com.appdynamics.analytics.log.shared.agent.ConfigurationConstants;
import com.appdynamics.analytics.log.shared.dto.AddFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.AutoRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.GrokFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.KeyValueExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.ManualRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.MaskConfiguration;
import com.appdynamics.analytics.log.shared.dto.RemoveFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.RenameConfiguration;
import com.appdynamics.analytics.log.shared.dto.SourceConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.TimestampFilterConfiguration;
import com.appdynamics.analytics.log.shared.dto.TypeConversionConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.appdynamics.analytics.pipeline.xform.grok.GrokUtils;
import com.appdynamics.common.util.configuration.ConfigurationHelper;
import com.appdynamics.common.util.configuration.Sanitizer;
import com.appdynamics.common.util.grok.Grok;
import com.appdynamics.common.util.type.ValueType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PipelineConfigurationConverter {
    private static final Logger log = LoggerFactory.getLogger(PipelineConfigurationConverter.class);

    /**
     * Property names looked up in ConfigurationHelper.getProperties(): the first gives the tap
     * stage's event type, the second the access key for the request GUID stage.
     */
    private static final String EVENT_TYPE_LOG = "eventType.log";
    private static final String EVENT_ACCESS_KEY = "http.event.accessKey";

    /**
     * Stages are built first, so an unsupported collection type throws IllegalStateException
     * before any field of the result is set.
     */
    public static PipelineConfiguration getPipelineConfigurationFromDTO(LogSourceConfigurationDTO logSourceConfigurationDTO) {
        PipelineConfiguration pipelineConfiguration = new PipelineConfiguration();

        pipelineConfiguration.setStages(getPipelineStageConfigurationFromDTO(logSourceConfigurationDTO));
        pipelineConfiguration.setEnabled(logSourceConfigurationDTO.isEnabled());
        pipelineConfiguration.setId(logSourceConfigurationDTO.getLogSourceId());

        return pipelineConfiguration;
    }

    /**
     * The list order is the order stages are configured in the pipeline, so moving a call changes
     * processing order; user field operations come after extraction and timestamp stages.
     */
    private static List<PipelineStageConfiguration> getPipelineStageConfigurationFromDTO(LogSourceConfigurationDTO logSourceConfigurationDTO) {
        List<PipelineStageConfiguration> stages = new ArrayList<>();
        // Read once and reused for both the request GUID lookups and the tap event type.
        Properties variableValues = ConfigurationHelper.getProperties();

        SourceConfigurationDTO sourceConfigurationDTO;

        // Only FILE and NETWORK sources are handled; any other collection type throws, and the
        // chosen DTO provides the value of the source field added below.
        switch(logSourceConfigurationDTO.getCollectionType()) {
            case FILE:
                sourceConfigurationDTO = logSourceConfigurationDTO.getFileConfigurationDTO();
                break;
            case NETWORK:
                sourceConfigurationDTO = logSourceConfigurationDTO.getSyslogConfigurationDTO();
                break;
            default:
                throw new IllegalStateException(String.format("Unknown Log Source type [%s]", logSourceConfigurationDTO.getCollectionType()));
        }


        // When configured, the multiline stage goes first, ahead of the map stage.
        if (logSourceConfigurationDTO.getMultiLineConfiguration() != null) {
            stages.add(PipelineStageConfigurationConverter.createMultiLineStageConfiguration(logSourceConfigurationDTO.getMultiLineConfiguration()));
        }

        stages.add(PipelineStageConfigurationConverter.createMapStageConfiguration());

        // Each pipeline gets source and sourceType string fields as two separate stages placed
        // before any extraction stage.
        AddFieldConfiguration addSourceField = new AddFieldConfiguration("source", sourceConfigurationDTO.getSource(), ValueType.STRING);
        stages.add(PipelineStageConfigurationConverter.createAddFieldStageConfiguration(addSourceField));

        AddFieldConfiguration addSourceTypeField = new AddFieldConfiguration("sourceType", logSourceConfigurationDTO.getSourceType(), ValueType.STRING);
        stages.add(PipelineStageConfigurationConverter.createAddFieldStageConfiguration(addSourceTypeField));

        if (logSourceConfigurationDTO.getExtractionConfigurations() != null) {
            // Keeps the pipeline to at most one request GUID stage even when several Grok
            // configurations define REQUEST_GUID.
            boolean guidStageExists = false;
            // Extraction configurations are turned into stages in list order; a subtype not tested
            // below adds no stage.
            for (FieldExtractionConfiguration config : logSourceConfigurationDTO.getExtractionConfigurations()) {
                if (config instanceof AutoRegexFieldExtractionConfiguration) {
                    stages.add(PipelineStageConfigurationConverter.createAutoRegexStageConfiguration((AutoRegexFieldExtractionConfiguration) config));
                } else if (config instanceof ManualRegexFieldExtractionConfiguration) {
                    stages.add(PipelineStageConfigurationConverter.createManualRegexStageConfiguration((ManualRegexFieldExtractionConfiguration) config));
                } else if (config instanceof KeyValueExtractionConfiguration) {
                    KeyValueExtractionConfiguration keyValueConfig = (KeyValueExtractionConfiguration) config;
                    // A key-value configuration without a key-to-field mapping produces no stage.
                    if (keyValueConfig.getKeyToField() != null) {
                        stages.add(PipelineStageConfigurationConverter.createKeyValueStageConfiguration(keyValueConfig));
                    }
                } else if (config instanceof GrokFieldExtractionConfiguration) {
                    GrokFieldExtractionConfiguration grokConfig = (GrokFieldExtractionConfiguration) config;
                    // A Grok configuration with a null pattern is skipped entirely, including the
                    // request GUID check.
                    if (grokConfig.getPattern() != null) {
                        stages.add(PipelineStageConfigurationConverter.createGrokStageConfiguration(grokConfig));
                        if (!guidStageExists) {
                            // Tried for each Grok pattern until one yields a stage; a null result
                            // leaves the flag false. E.g. patterns A without REQUEST_GUID and B
                            // with it give the order grok A, grok B, GUID stage.
                            final PipelineStageConfiguration psc = PipelineConfigurationConverter.createRequestGuidStageConfiguration(variableValues, grokConfig);
                            if (psc != null) {
                                guidStageExists = true;
                                stages.add(psc);
                            }
                        }
                    }
                }
            }
        }

        if (logSourceConfigurationDTO.getTimestampConfiguration() != null) {
            stages.add(PipelineStageConfigurationConverter.createDateTimeStageConfiguration(logSourceConfigurationDTO.getTimestampConfiguration()));
        }

        if (logSourceConfigurationDTO.getTimestampFilterConfiguration() != null) {
            TimestampFilterConfiguration timestampFilterConfiguration = logSourceConfigurationDTO.getTimestampFilterConfiguration();
            int collectLastNHours = timestampFilterConfiguration.getCollectLastNHours();
            // A collectLastNHours of zero adds no filter stage; any other value adds one.
            if (collectLastNHours != 0) {
                stages.add(PipelineStageConfigurationConverter.createTimestampFilterStageConfiguration(timestampFilterConfiguration));
            }
        }

        // Duplicate timestamp correction needs a timestamp configuration with the flag set and is
        // placed after the timestamp filter.
        if (logSourceConfigurationDTO.getTimestampConfiguration() != null && logSourceConfigurationDTO.getTimestampConfiguration().isCorrectDuplicateTimestamps()) {
            stages.add(PipelineStageConfigurationConverter.createDuplicateTimeCorrectionConfiguration());
        }

        List<FieldConfiguration> fieldConfigurations = logSourceConfigurationDTO.getFieldConfigurations();

        if (fieldConfigurations != null) {
            // Field operations become stages in list order; a FieldConfiguration subtype not
            // tested here is skipped.
            for (FieldConfiguration fieldConfig: fieldConfigurations) {
                if (fieldConfig instanceof RemoveFieldConfiguration) {
                    stages.add(PipelineStageConfigurationConverter.createFieldRemovalStage((RemoveFieldConfiguration) fieldConfig));
                } else if (fieldConfig instanceof MaskConfiguration) {
                    stages.add(PipelineStageConfigurationConverter.createFieldMaskingStageConfiguration((MaskConfiguration) fieldConfig));
                } else if (fieldConfig instanceof AddFieldConfiguration) {
                    stages.add(PipelineStageConfigurationConverter.createAddFieldStageConfiguration((AddFieldConfiguration) fieldConfig));
                } else if (fieldConfig instanceof RenameConfiguration) {
                    stages.add(PipelineStageConfigurationConverter.createFieldRenameStageConfiguration((RenameConfiguration) fieldConfig));
                } else if (fieldConfig instanceof TypeConversionConfiguration) {
                    stages.add(PipelineStageConfigurationConverter.createFieldTypeConversionStageConfiguration((TypeConversionConfiguration) fieldConfig));
                }
            }
        }

        // These closing stages are appended whatever the DTO holds, so every pipeline returned
        // ends with field restriction, JSON conversion and a tap.
        stages.add(PipelineStageConfigurationConverter.createFieldRestrictionStageConfiguration());
        stages.add(PipelineStageConfigurationConverter.createMap2JsonStageConfiguration(true));

        // Null when the property is absent; that null is passed on to the tap stage as is.
        String eventType = variableValues.getProperty(EVENT_TYPE_LOG);
        stages.add(PipelineStageConfigurationConverter.createTapStageConfiguration(eventType));

        return stages;
    }

    /**
     * Returns null unless the access key property is set and the pattern's Grok fields include
     * REQUEST_GUID; an IOException while loading Grok pattern resources is logged and also yields
     * null, so the caller may try the next Grok configuration.
     */
    private static PipelineStageConfiguration createRequestGuidStageConfiguration(Properties variableValues, GrokFieldExtractionConfiguration grokFieldExtractionConfiguration) {
        PipelineStageConfiguration pipelineStageConfiguration = null;
        final String pattern = grokFieldExtractionConfiguration.getPattern();

        try {
            // A fresh Grok is created and loaded with the resource pattern definitions on every
            // call, so this cost repeats for each Grok configuration until a GUID stage is
            // produced.
            Grok grok = new Grok();
            final List<InputStream> inputStreams = GrokUtils.getGrokFromResourcesSection();
            grok.addFromInputStreams(inputStreams.toArray(new InputStream[inputStreams.size()]));

            if (variableValues.containsKey(EVENT_ACCESS_KEY)) {
                // The access key is sanitized into a Java-name form before it is passed to the
                // stage factory.
                String key = Sanitizer.sanitizeForJavaName(variableValues.getProperty(EVENT_ACCESS_KEY));
                // Maps field names defined by the pattern to their aliases; the alias stored under
                // REQUEST_GUID is what the GUID stage receives.
                Map<String, String> fieldNameAndAlias = grok.getFieldNamesAndAlias(pattern);
                if (fieldNameAndAlias.containsKey(ConfigurationConstants.REQUEST_GUID)) {
                    pipelineStageConfiguration = PipelineStageConfigurationConverter.createRequestGuidStageConfiguration(key, fieldNameAndAlias.get(ConfigurationConstants.REQUEST_GUID));
                }
            }
        } catch (IOException e) {
            String errorMessage = "Error occurred while parsing the Grok patterns";
            log.error(errorMessage, e);
        }

        return pipelineStageConfiguration;
    }

    private PipelineConfigurationConverter() {
        // empty c'tor
    }
}
