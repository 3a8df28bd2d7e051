/*
 * Builds a KeyValueStage from the stage parameters and the KeyValueStageConfiguration that extract
 * reads from them, the last type argument of the superclass.
 */
package com.appdynamics.analytics.pipeline.xform.keyvalue;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class KeyValueStageFactory
    extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>, Object, KeyValueStageConfiguration>
{
    @Override
    public KeyValueStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        return new KeyValueStage(parameters, extract(parameters));
    }
}
