/*
 * Creates an AddFieldStage whose fields are the stage's properties, as returned by the inherited
 * extract.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

/**
 * The stage's properties are the fields to add, by name.
 */
public class AddFieldStageFactory
    extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>, Object, Map<String, Object>>
{
    @Override
    public AddFieldStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        // extract runs once here, so every event of the stage gets the same field values.
        return new AddFieldStage(parameters, extract(parameters));
    }
}
