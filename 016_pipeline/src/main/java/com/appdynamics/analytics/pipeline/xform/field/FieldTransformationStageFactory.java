/*
 * Creates a FieldTransformationStage from the stage's properties, which the inherited extract
 * reads as a FieldTransformationStageConfiguration.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class FieldTransformationStageFactory
        extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>,
                    Object, FieldTransformationStageConfiguration>
{
    @Override
    public FieldTransformationStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        FieldTransformationStageConfiguration cfg = extract(parameters);
        // The configuration class defaults source to the message field but gives fields no
        // default, so the stage gets whatever list was configured.
        return new FieldTransformationStage(parameters, cfg.getSource(), cfg.getFields());
    }
}
