/*
 * Creates a DuplicateTimestampStage, which takes no configuration; each call gives a new stage, so
 * separate stages do not share the previous timestamp.
 */
package com.appdynamics.analytics.pipeline.xform.timestamp;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class DuplicateTimestampStageFactory
    extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>, Object, Object>
{
    @Override
    public DuplicateTimestampStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        return new DuplicateTimestampStage(parameters);
    }
}
