/*
 * Stage that writes its configured fields into each event map and passes that same map on.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;

import java.util.Map;

/**
 * Puts the configured fields, e.g. source and sourceType, into each event.
 */
public class AddFieldStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    private final Map<String, Object> fields;

    public AddFieldStage(PipelineStageParameters<Map<String, Object>> parameters, Map<String, Object> fields) {
        super(parameters);
        this.fields = fields;
    }

    @Override
    public void process(Map<String, Object> input) {
        // The event is changed in place and must be mutable; a configured field replaces any value
        // of the same name already in it.
        input.putAll(fields);
        invokeNext(input);
    }
}
