package com.appdynamics.analytics.pipeline.xform.map;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns each input into an event: a map with the input as text under fieldName and the time it
 * was picked up under pickupTimestamp.
 */
public class MapStage extends AbstractPipelineStage<Object, Map<String, Object>> {

    private final String fieldName;

    public MapStage(PipelineStageParameters<Map<String, Object>> parameters, String fieldName) {
        super(parameters);
        this.fieldName = fieldName;
    }

    @Override
    public void process(Object input) {
        Map<String, Object> event = new HashMap<>();
        event.put(fieldName, input.toString());
        event.put(Constants.FIELD_PICKUP_TIMESTAMP, System.currentTimeMillis());
        invokeNext(event);
    }
}
