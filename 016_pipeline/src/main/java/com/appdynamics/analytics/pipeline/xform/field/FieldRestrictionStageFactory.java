/*
 * Creates a FieldRestrictionStage for each configured stage. The stage needs only its parameters,
 * because its size and field-count limits come from Constants.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class FieldRestrictionStageFactory
    extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>, Object, Object>
{
    @Override
    public FieldRestrictionStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        return new FieldRestrictionStage(parameters);
    }
}
