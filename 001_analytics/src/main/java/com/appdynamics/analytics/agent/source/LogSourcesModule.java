package com.appdynamics.analytics.agent.source;

import com.appdynamics.analytics.agent.field.ExtractedFieldsManager;
import com.appdynamics.analytics.agent.pipeline.dynamic.LogSourceJobFileParser;
import com.appdynamics.analytics.pipeline.framework.PipelineBuilder;
import com.appdynamics.common.framework.util.Module;
import com.appdynamics.common.io.server.Servers;
import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.health.ConsolidatedHealthCheck;
import com.appdynamics.common.util.lifecycle.LifecycleInjector;
import com.google.inject.Inject;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.concurrent.Executors;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The agent's log sources: those of the job files in the job directory and those the controller sends,
 * each with a pipeline that ends in the publishing stage of publishStageUri (a module listed before this
 * one). The sources start with the module and stop with the agent; their health is part of the consolidated
 * health check.
 */
public class LogSourcesModule extends Module<LogSourcesModule.Configuration> {

    @Provides
    @Singleton
    LogSourceJobFileParser makeJobFileParser(ExtractedFieldsManager extractedFieldsManager, PipelineBuilder pipelineBuilder) {
        return new LogSourceJobFileParser(getConfiguration().getJobDirectory(), extractedFieldsManager, pipelineBuilder);
    }

    @Provides
    @Singleton
    LogComponentFactory makeLogComponentFactory(PipelineBuilder pipelineBuilder, Servers servers) {
        return new LogComponentFactory(pipelineBuilder, servers, getConfiguration().getPublishStageUri());
    }

    @Provides
    @Singleton
    LogSources makeLogSources(LogComponentFactory factory, LogSourceJobFileParser jobFileParser) {
        return new LogSources(factory, getConfiguration(), jobFileParser,
                Executors.newCachedThreadPool(ConcurrencyHelper.newDaemonThreadFactory("log-sources-%d")));
    }

    @Inject
    void selfStart(LogSources logSources, LifecycleInjector lifecycleInjector, ConsolidatedHealthCheck healthCheck) {
        lifecycleInjector.inject(logSources);
        healthCheck.register(logSources);
    }

    /**
     * The settings of LogSources, the job directory and the URI of the publishing stage.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Configuration extends LogSourcesConfiguration {

        @NotNull
        private String jobDirectory;
        private String publishStageUri;
    }
}
