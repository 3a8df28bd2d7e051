package com.appdynamics.analytics.pipeline.framework;

import com.appdynamics.analytics.pipeline.api.PipelineStage;
import com.appdynamics.analytics.pipeline.api.PipelineStageFactory;
import com.appdynamics.analytics.pipeline.util.PipelineHelper;
import com.appdynamics.common.framework.App;
import com.appdynamics.common.framework.ModuleConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.google.inject.Guice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds pipelines through the stage factories that the shipped agent configuration lists.
 */
public final class StageFactories {

    private static final ObjectMapper YAML = new ObjectMapper(new YAMLFactory());
    private static final String LAST_STAGE_URI = "test:output";

    private StageFactories() {
    }

    /**
     * The transform stage factories of the shipped agent configuration, created as the agent creates
     * its modules, in one injector (the publish stage needs the running agent), and the given stage
     * under LAST_STAGE_URI.
     */
    static PipelineBuilder builder(PipelineStage<Object, Object> last) {
        List<com.google.inject.Module> modules = new ArrayList<>();
        modules.add(binder -> PipelineHelper.bind(binder, LAST_STAGE_URI).toInstance(parameters -> last));
        try (InputStream in = StageFactories.class.getClassLoader().getResourceAsStream("analytics-agent.yml")) {
            for (JsonNode entry : YAML.readTree(in).get("modules")) {
                ModuleConfiguration configuration = YAML.treeToValue(entry, ModuleConfiguration.class);
                Class<?> moduleClass = Class.forName(configuration.getClassName());
                if (PipelineStageFactory.class.isAssignableFrom(moduleClass) && moduleClass.getName().contains(".xform.")) {
                    modules.add(App.createModule(configuration));
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Guice.createInjector(modules).getInstance(PipelineBuilder.class);
    }

    /**
     * Builds the pipeline of the YAML, feeds it the lines, stops it and returns what its last stage
     * handed on.
     */
    public static List<Object> run(String pipelineYaml, String... lines) {
        PipelineConfiguration configuration;
        try {
            configuration = YAML.readValue(pipelineYaml, PipelineConfiguration.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Object> output = new ArrayList<>();
        configuration.getStages().add(new PipelineStageConfiguration(LAST_STAGE_URI, null));
        Pipeline<Object> pipeline = builder(new PipelineStage<Object, Object>() {
            public void start() {
            }

            public void process(Object input) {
                output.add(input);
            }

            public void stop() {
            }
        }).build(configuration);
        pipeline.start();
        for (String line : lines) {
            pipeline.call(line);
        }
        pipeline.stop();
        return output;
    }
}
