/*
 * Converts a pipeline configuration whose first stage is a file tailer or syslog listener into a
 * typed log source configuration. The public entry point checks the first stage's URI, hands off
 * to the matching converter, then copies collectLastNHours from a timestamp filter stage. Each
 * converter drops the input stage, reads its properties into a typed stage configuration, rebuilds
 * a pipeline from the remaining stages and wraps it in an input configuration. It then requires a
 * sourceType from the field:add stage. Only for enabled pipelines does it fetch the extracted
 * field patterns through the manager, store them on the source and register them against the
 * rebuilt pipeline.
 */
package com.appdynamics.analytics.agent.source;

import com.appdynamics.analytics.agent.field.ExtractedFieldsManager;
import com.appdynamics.analytics.agent.input.tail.TailLogInputConfiguration;
import com.appdynamics.analytics.agent.pipeline.file.TailStageConfiguration;
import com.appdynamics.analytics.agent.source.syslog.SyslogInputConfiguration;
import com.appdynamics.analytics.agent.source.syslog.SyslogSourceConfiguration;
import com.appdynamics.analytics.agent.source.tail.TailLogSourceConfiguration;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.log.shared.dynamic.SyslogConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.appdynamics.analytics.pipeline.xform.grok.NonGrokPattern;
import com.appdynamics.common.io.file.FilePathConfiguration;
import com.appdynamics.common.util.configuration.CommonReader;
import com.appdynamics.common.util.datetime.TimeUnitConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LogSourceConfigurationHelper {

    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private LogSourceConfigurationHelper() {

    }

    /**
     * Expects the first stage to be the tailer stage; an empty stage list makes remove(0) throw
     * IndexOutOfBoundsException.
     */
    static TailLogSourceConfiguration convertPipelineConfigurationToTailLogSourceConfiguration(Object id, PipelineConfiguration configuration,
                                                                                                ExtractedFieldsManager extractedFieldsManager) {
        // Works on a copy so that removing the input stage leaves the caller's stage list
        // unchanged.
        List<PipelineStageConfiguration> stages = new ArrayList<>(configuration.getStages());

        PipelineStageConfiguration tailStage = stages.remove(0);
        // The tailer stage's property map becomes a TailStageConfiguration, which supplies the
        // path, poll intervals and start-at-end settings used below.
        TailStageConfiguration tailStageConfiguration = CommonReader.readFrom(TailStageConfiguration.class, tailStage.getProperties());

        TailLogSourceConfiguration sourceConfiguration = new TailLogSourceConfiguration();
        // Name and id both take the id's string form, so getId returns the same value whichever
        // field it reads.
        sourceConfiguration.setName(id.toString());
        sourceConfiguration.setId(id.toString());
        sourceConfiguration.setEnabled(configuration.isEnabled());

        // Set new source path configuration
        FilePathConfiguration pathConfiguration = new FilePathConfiguration();
        pathConfiguration.setPath(tailStageConfiguration.getPath());
        pathConfiguration.setNameGlob(tailStageConfiguration.getNameGlob());
        pathConfiguration.setBlacklistGlob(tailStageConfiguration.getBlacklistGlob());
        sourceConfiguration.setSourcePath(pathConfiguration);
        // Poll settings are kept as milliseconds; for example a pollMillis of 10000 becomes a
        // 10000 ms interval.
        sourceConfiguration.setDirectoryPollingInterval(new TimeUnitConfiguration(tailStageConfiguration.getPollMillis(),
                                                                                  TimeUnit.MILLISECONDS));
        sourceConfiguration.setHardDirectoryPollingInterval(new TimeUnitConfiguration(tailStageConfiguration.getHardPollMillis(),
                                                                                      TimeUnit.MILLISECONDS));

        // Create the pipeline configuration for the log pipeline without the tailStage
        PipelineConfiguration tailLogPipeline = new PipelineConfiguration();
        // The rebuilt pipeline keeps the original id and enabled flag but no longer contains the
        // tailer stage, since the tail input now supplies that role.
        tailLogPipeline.setId(configuration.getId());
        tailLogPipeline.setStages(stages);
        tailLogPipeline.setEnabled(configuration.isEnabled());

        // Configure the tail log input with the settings of the tail stage
        TailLogInputConfiguration tailLogConfiguration = new TailLogInputConfiguration();
        tailLogConfiguration.setPipelineConfiguration(tailLogPipeline);
        tailLogConfiguration.setStartAtEnd(tailStageConfiguration.isStartAtEnd());
        tailLogConfiguration.setStartAtEndCreationThresholdMillis(tailStageConfiguration.getStartAtEndCreationThresholdMillis());
        tailLogConfiguration.setPathExtractedFieldsGrok(tailStageConfiguration.getPathExtractedFieldsGrok());
        sourceConfiguration.setTailLogInputConfiguration(tailLogConfiguration);

        // Get log source sourceType. This is a required field within the field:add stage.
        String sourceType = getSourceType(configuration);
        // getSourceType returns null both when no xform:field:add stage exists and when that stage
        // lacks the sourceType key, and either case aborts the conversion here.
        if (sourceType == null) {
            throw new IllegalStateException(
                    String.format("Could not find mandatory sourceType field within pipeline configuration for log source [%s]", id));
        }
        log.debug("Log source [{}] is configured to have the following source type [{}]", id, sourceType);
        sourceConfiguration.setSourceType(sourceType); // set the source type of this source configuration

        // only add the log source patterns if the pipeline is enabled
        if (configuration.isEnabled()) {
            // Get non grok pattern for the source type
            Set<NonGrokPattern> extractedFieldPatterns = getNonGrokPatterns(id, sourceConfiguration, sourceType, extractedFieldsManager);
            // Patterns are registered against the stripped pipeline, the one the input will run,
            // not against the incoming configuration.
            extractedFieldsManager.addExtractedFieldPatterns(tailLogPipeline, extractedFieldPatterns);
        }

        // For a disabled pipeline the result has no extracted field patterns set, because the
        // lookup above is skipped.
        return sourceConfiguration;
    }


    /**
     * Same flow as the tail converter, but with no path or polling settings; the whole first-stage
     * property map becomes a SyslogConfiguration handed to the input.
     */
    static SyslogSourceConfiguration convertPipelineConfigurationToSyslogSourceConfiguration(Object id, PipelineConfiguration configuration,
                                                                                             ExtractedFieldsManager extractedFieldsManager) {
        List<PipelineStageConfiguration> stages = new ArrayList<>(configuration.getStages());

        // Expects the syslog listener as the first stage; the copied list keeps the caller's
        // stages intact.
        PipelineStageConfiguration syslogStage = stages.remove(0);
        SyslogConfiguration syslogStageConfiguration = CommonReader.readFrom(SyslogConfiguration.class, syslogStage.getProperties());

        SyslogSourceConfiguration sourceConfiguration = new SyslogSourceConfiguration();
        sourceConfiguration.setName(id.toString());
        sourceConfiguration.setId(id.toString());
        sourceConfiguration.setEnabled(configuration.isEnabled());

        // Create the pipeline configuration for the log pipeline without the syslogStage
        PipelineConfiguration syslogPipeline = new PipelineConfiguration();
        // The id and enabled flag carry over, and the listener stage is excluded from the
        // remaining stages.
        syslogPipeline.setId(configuration.getId());
        syslogPipeline.setStages(stages);
        syslogPipeline.setEnabled(configuration.isEnabled());

        // Configure the syslog input with the settings of the syslog stage
        SyslogInputConfiguration syslogInputConfiguration = new SyslogInputConfiguration();
        syslogInputConfiguration.setPipelineConfiguration(syslogPipeline);
        syslogInputConfiguration.setSyslogConfiguration(syslogStageConfiguration);

        sourceConfiguration.setSyslogInputConfiguration(syslogInputConfiguration);

        // Get log source sourceType. This is a required field within the field:add stage.
        String sourceType = getSourceType(configuration);
        // A missing field:add stage or a missing sourceType key both end in this exception.
        if (sourceType == null) {
            throw new IllegalStateException(
                    String.format("Could not find mandatory sourceType field within pipeline configuration for log source [%s]", id));
        }
        log.debug("Log source [{}] is configured to have the following source type [{}]", id, sourceType);
        sourceConfiguration.setSourceType(sourceType); // set the source type of this source configuration

        // only add the log source patterns if the pipeline is enabled
        if (configuration.isEnabled()) {
            // Get non grok pattern for the source type
            Set<NonGrokPattern> extractedFieldPatterns = getNonGrokPatterns(id, sourceConfiguration, sourceType, extractedFieldsManager);
            // Registration uses the rebuilt syslog pipeline and happens only when the
            // configuration is enabled.
            extractedFieldsManager.addExtractedFieldPatterns(syslogPipeline, extractedFieldPatterns);
        }

        return sourceConfiguration;
    }


    /**
     * Dispatches on an exact match of the first stage's URI: "file:tailer" gives a tail source,
     * "syslog:listener" gives a syslog source, and any other value throws IllegalStateException.
     * An empty stage list fails at get(0).
     */
    public static LogSourceConfiguration convertPipelineConfigurationToLogSourceConfiguration(Object id,
                                                                                               PipelineConfiguration pipelineConfiguration,
                                                                                               ExtractedFieldsManager extractedFieldsManager) {
        PipelineStageConfiguration source = pipelineConfiguration.getStages().get(0);
        String uri = source.getUri();
        LogSourceConfiguration logSourceConfiguration;
        if (uri.equals("file:tailer")) {
            logSourceConfiguration = convertPipelineConfigurationToTailLogSourceConfiguration(id, pipelineConfiguration,
                                                                                              extractedFieldsManager);
        } else if (uri.equals("syslog:listener")) {
            logSourceConfiguration = convertPipelineConfigurationToSyslogSourceConfiguration(id, pipelineConfiguration,
                                                                                             extractedFieldsManager);
        } else {
            throw new IllegalStateException(String.format("Unknown log source URI detected [%s]", uri));
        }

        // The value is looked up across all stages, with the stage URI matched case-insensitively.
        // It is parsed through toString, so an Integer 24 and a String "24" both yield 24, while a
        // non-numeric value throws NumberFormatException.
        Object collectLastNHours = getPipelineStageConfigurationProperty("xform:timestampFilter",
                                                                         "collectLastNHours",
                                                                         pipelineConfiguration.getStages());
        // When no timestamp filter stage carries the key, the converter's value is left unchanged.
        if (collectLastNHours != null) {
            logSourceConfiguration.setCollectLastNHours(Integer.parseInt(collectLastNHours.toString()));
        }
        return logSourceConfiguration;
    }


    /**
     * Scans stages in order and returns the value from the first stage whose URI matches and which
     * contains the key. A matching stage without the key is passed over, and the search goes on to
     * later stages.
     */
    private static Object getPipelineStageConfigurationProperty(String stageUri, String property, List<PipelineStageConfiguration> stages) {
        for (PipelineStageConfiguration pipelineStageConfiguration : stages) {
            if (pipelineStageConfiguration.getUri().equalsIgnoreCase(stageUri)) {
                Map<String, Object> properties = pipelineStageConfiguration.getProperties();
                // containsKey means a key mapped to null ends the search and returns null, the
                // same result as when no stage has the key.
                if (properties.containsKey(property)) {
                    return properties.get(property);
                }
            }
        }
        return null;
    }


    /**
     * Stores the fetched patterns on the given source configuration as a side effect, then returns
     * them for registration with the pipeline.
     */
    static Set<NonGrokPattern> getNonGrokPatterns(Object id,
                                                  LogSourceConfiguration sourceConfiguration,
                                                  String sourceType,
                                                  ExtractedFieldsManager extractedFieldsManager) {
        Set<NonGrokPattern> extractedFieldPatterns;
        try {
            extractedFieldPatterns = extractedFieldsManager.getExtractedFieldPatterns(sourceType);
        } catch (RestException e) {
            // The RestException is logged with the source type and rethrown unchanged, so the
            // whole conversion fails instead of producing a source with no patterns.
            log.error("Error occurred while retrieving extracted fields for sourceType [{}].", sourceType);
            throw e;
        }
        log.debug("Retrieved the following extracted field patterns {} for log source [{}]", extractedFieldPatterns, id);
        sourceConfiguration.setExtractedFieldPatterns(extractedFieldPatterns); // set the extracted field patterns for this source
        return extractedFieldPatterns;
    }


    /**
     * The first xform:field:add stage decides the result, matched exactly and case-sensitively,
     * unlike the case-insensitive property lookup. A non-string sourceType value would fail the
     * cast with ClassCastException.
     */
    static String getSourceType(PipelineConfiguration pipelineConfiguration) {
        for (PipelineStageConfiguration stage : pipelineConfiguration.getStages()) {
            if ("xform:field:add".equals(stage.getUri())) {
                return (String) stage.getProperties().get("sourceType");
            }
        }
        return null;
    }
}
