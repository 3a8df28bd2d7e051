/*
 * Turns each job file of the directory into a log source configuration, in file-name order. Each
 * file is rendered to YAML by the decoder, read as a pipeline configuration, and given its id. It
 * is then validated, and its stages after the first are test-built. Last, it is converted together
 * with the extracted-fields manager. A failure in one file is logged and skipped, so the other
 * files are still returned.
 */
package com.appdynamics.analytics.agent.pipeline.dynamic;

import com.appdynamics.analytics.agent.field.ExtractedFieldsManager;
import com.appdynamics.analytics.agent.source.LogSourceConfiguration;
import com.appdynamics.analytics.agent.source.LogSourceConfigurationHelper;
import com.appdynamics.analytics.pipeline.framework.PipelineBuilder;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.appdynamics.common.util.configuration.CommonReader;
import com.github.mustachejava.DefaultMustacheFactory;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Reads the job files ("*.job") of the job directory into log source configurations. Each job is rendered
 * through the job template into a pipeline whose id is the file's name without ".job"; a job that cannot be
 * read, is invalid or names stages that cannot be built is refused and its reason logged.
 */
@Slf4j
public class LogSourceJobFileParser {

    public static final String JOB_FILE_SUFFIX = ".job";
    static final String JOB_TEMPLATE = "job-pipeline.mustache";

    private final File jobDirectory;
    private final ExtractedFieldsManager extractedFieldsManager;
    private final PipelineBuilder pipelineBuilder;
    private final JobConfigurationDecoder decoder;

    public LogSourceJobFileParser(String jobDirectory, ExtractedFieldsManager extractedFieldsManager, PipelineBuilder pipelineBuilder) {
        this.jobDirectory = new File(jobDirectory);
        this.extractedFieldsManager = extractedFieldsManager;
        this.pipelineBuilder = pipelineBuilder;
        // The template is compiled once here and reused for every file; a missing template fails
        // the constructor.
        this.decoder = new JobConfigurationDecoder(new DefaultMustacheFactory().compile(JOB_TEMPLATE));
    }

    public List<LogSourceConfiguration> getLogSourceConfigurationsFromJobPaths() {
        List<LogSourceConfiguration> configurations = new ArrayList<>();
        // listFiles gives null when the directory does not exist or cannot be listed, and an empty
        // array when it holds no job files.
        File[] jobFiles = jobDirectory.listFiles((dir, name) -> name.endsWith(JOB_FILE_SUFFIX));
        if (jobFiles == null) {
            log.warn("The job directory [{}] could not be read", jobDirectory.getAbsolutePath());
            return configurations;
        }
        // Files sort by path, which fixes the order of the returned configurations.
        Arrays.sort(jobFiles);
        for (File jobFile : jobFiles) {
            try {
                configurations.add(parse(jobFile));
            } catch (RuntimeException e) {
                log.error("The job file [{}] is refused: {}", jobFile.getAbsolutePath(), reason(e));
            }
        }
        return configurations;
    }

    @VisibleForTesting
    public LogSourceConfiguration parse(File jobFile) {
        String name = jobFile.getName();
        // "nginx.job" gives the id "nginx". A file passed to parse directly must also end in
        // ".job".
        String id = name.substring(0, name.length() - JOB_FILE_SUFFIX.length());
        PipelineConfiguration pipeline;
        try (InputStream yml = decoder.toYml(jobFile)) {
            pipeline = Reader.DEFAULT_YAML_MAPPER.readValue(yml, PipelineConfiguration.class);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Set after reading, so any id written in the job itself is replaced by the file name.
        pipeline.setId(id);
        CommonReader.validate(pipeline);
        // refused here when the stages after the source's cannot be built; built, they are stopped unstarted
        pipelineBuilder.build(pipeline.withStages(pipeline.getStages().subList(1, pipeline.getStages().size()))).stop();
        return LogSourceConfigurationHelper.convertPipelineConfigurationToLogSourceConfiguration(id, pipeline, extractedFieldsManager);
    }

    static String reason(Throwable e) {
        // Steps down while a message is only its cause's toString, as with new
        // RuntimeException(cause). For example, a wrapper whose message is "java.io.IOException:
        // bad" over an IOException("bad") reports "bad".
        while (e.getCause() != null && e.getMessage() != null && e.getMessage().equals(String.valueOf(e.getCause()))) {
            e = e.getCause();
        }
        return e.getMessage();
    }
}
