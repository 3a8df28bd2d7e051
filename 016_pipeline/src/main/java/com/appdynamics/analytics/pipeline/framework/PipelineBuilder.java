package com.appdynamics.analytics.pipeline.framework;

import com.appdynamics.analytics.pipeline.api.PipelineStage;
import com.appdynamics.analytics.pipeline.api.PipelineStageFactory;
import com.appdynamics.analytics.pipeline.util.PipelineHelper;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds pipelines from their configurations through the stage factories that the modules bind
 * under their URIs (PipelineHelper.bind).
 */
public class PipelineBuilder {

    private final Map<String, PipelineStageFactory> factories;

    @Inject
    public PipelineBuilder(Map<String, PipelineStageFactory> factories) {
        this.factories = factories;
    }

    /**
     * Creates the stages from the last to the first, each with its successor as next stage. An
     * unknown URI throws ConfigurationException, and so does a configuration that its factory
     * refuses; the stages already made are then stopped.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <IN> Pipeline<IN> build(PipelineConfiguration configuration) {
        List<PipelineStageConfiguration> stageConfigurations = configuration.getStages();
        if (stageConfigurations == null || stageConfigurations.isEmpty()) {
            throw new ConfigurationException(String.format("The pipeline [%s] has no stages", configuration.getId()));
        }
        LinkedList<PipelineStage<?, ?>> stages = new LinkedList<>();
        PipelineStage next = null;
        try {
            for (int i = stageConfigurations.size() - 1; i >= 0; i--) {
                PipelineStageConfiguration stageConfiguration = stageConfigurations.get(i);
                PipelineStageFactory factory = factories.get(stageConfiguration.getUri());
                if (factory == null) {
                    throw new ConfigurationException(String.format("The pipeline [%s] names the unknown stage [%s]",
                            configuration.getId(), stageConfiguration.getUri()));
                }
                next = factory.create(PipelineHelper.parameters(configuration.getId(), next, stageConfiguration.getProperties()));
                stages.addFirst(next);
            }
        } catch (RuntimeException e) {
            new Pipeline<>(configuration.getId(), stages).stop();
            throw e;
        }
        return new Pipeline<>(configuration.getId(), stages);
    }
}
