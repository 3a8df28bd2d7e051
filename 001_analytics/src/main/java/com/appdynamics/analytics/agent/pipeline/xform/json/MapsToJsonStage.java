/*
 * Writes each map with one shared Jackson mapper and passes the string to the next stage. When the
 * map cannot be written, the failure is rethrown unchecked; the map is then neither cleared nor
 * handed on.
 */
package com.appdynamics.analytics.agent.pipeline.xform.json;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

/**
 * Writes each event map as one JSON object; with clearMaps the map is emptied afterwards.
 */
public class MapsToJsonStage extends AbstractPipelineStage<Map<Object, Object>, String> {

    /**
     * One mapper for all instances; Jackson's ObjectMapper may be shared across threads once
     * configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final boolean clearMaps;

    public MapsToJsonStage(PipelineStageParameters<String> parameters, boolean clearMaps) {
        super(parameters);
        this.clearMaps = clearMaps;
    }

    @Override
    public void process(Map<Object, Object> input) {
        String json;
        try {
            json = MAPPER.writeValueAsString(input);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("An event could not be written as JSON", e);
        }
        // The map is emptied after writing and before handing on, so the next stages see only the
        // JSON. The caller's map is empty once process returns.
        if (clearMaps) {
            input.clear();
        }
        invokeNext(json);
    }
}
