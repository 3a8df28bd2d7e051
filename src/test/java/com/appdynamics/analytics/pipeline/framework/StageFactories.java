package com.appdynamics.analytics.pipeline.framework;

import com.appdynamics.analytics.pipeline.api.PipelineStage;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;
import com.appdynamics.common.util.configuration.CommonReader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.google.inject.Guice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds pipelines through the stage factory modules (TODO: from the shipped agent configuration).
 */
public final class StageFactories {

    private static final ObjectMapper YAML = new ObjectMapper(new YAMLFactory());

    static final Object[][] MODULES = {
        {"xform:multiline", com.appdynamics.analytics.pipeline.xform.multiline.MultiLineStageFactory.class, null},
        {"xform:map", com.appdynamics.analytics.pipeline.xform.map.MapStageFactory.class, null},
        {"xform:field:add", com.appdynamics.analytics.pipeline.xform.field.AddFieldStageFactory.class, null},
        {"xform:regex", com.appdynamics.analytics.pipeline.xform.regex.RegexStageFactory.class, Map.of("source", "message")},
        {"xform:keyValue", com.appdynamics.analytics.pipeline.xform.keyvalue.KeyValueStageFactory.class, null},
        {"xform:grok", com.appdynamics.analytics.pipeline.xform.grok.GrokStageFactory.class, null},
        {"xform:requestGuid", com.appdynamics.analytics.pipeline.xform.grok.RequestGuidStageFactory.class, null},
        {"xform:dateTime", com.appdynamics.analytics.pipeline.xform.timestamp.DateTimeStageFactory.class, null},
        {"xform:timestampFilter", com.appdynamics.analytics.pipeline.xform.timestamp.TimestampFilterStageFactory.class, null},
        {"xform:duplicateTimestamp", com.appdynamics.analytics.pipeline.xform.timestamp.DuplicateTimestampStageFactory.class, null},
        {"xform:field:remove", com.appdynamics.analytics.pipeline.xform.field.FieldRemovalStageFactory.class, null},
        {"xform:field:rename", com.appdynamics.analytics.pipeline.xform.field.FieldRenameStageFactory.class, null},
        {"xform:field:mask", com.appdynamics.analytics.pipeline.xform.field.FieldMaskingStageFactory.class, null},
        {"xform:field:typeConversion", com.appdynamics.analytics.pipeline.xform.field.FieldTypeConversionStageFactory.class, null},
        {"xform:field:transform", com.appdynamics.analytics.pipeline.xform.field.FieldTransformationStageFactory.class, null},
        {"xform:field:restrict", com.appdynamics.analytics.pipeline.xform.field.FieldRestrictionStageFactory.class, null},
        {"xform:map2json", com.appdynamics.analytics.agent.pipeline.xform.json.MapsToJsonStageFactory.class, null},
        {"xform:tap", com.appdynamics.analytics.pipeline.xform.tap.TapStageFactory.class, null},
    };

    private StageFactories() {
    }

    static PipelineBuilder builder() {
        List<com.google.inject.Module> modules = new ArrayList<>();
        for (Object[] module : MODULES) {
            try {
                AbstractPipelineStageFactory<?, ?, Object, ?> factory =
                        (AbstractPipelineStageFactory<?, ?, Object, ?>) ((Class<?>) module[1]).getDeclaredConstructor().newInstance();
                factory.setUri((String) module[0]);
                factory.setConfiguration(module[2] == null ? null : CommonReader.readFrom(factory.getConfigurationType(), module[2]));
                modules.add(factory);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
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
        Pipeline<Object> pipeline = builder().build(configuration, new PipelineStage<Object, Object>() {
            public void start() {
            }

            public void process(Object input) {
                output.add(input);
            }

            public void stop() {
            }
        });
        pipeline.start();
        for (String line : lines) {
            pipeline.call(line);
        }
        pipeline.stop();
        return output;
    }
}
