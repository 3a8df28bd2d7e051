/*
 * Creates a FieldTypeConversionStage from the stage's properties, which the inherited extract
 * reads as a FieldTypeConversionStageConfiguration.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class FieldTypeConversionStageFactory
        extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>,
                    Object, FieldTypeConversionStageConfiguration>
{
    @Override
    public FieldTypeConversionStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        FieldTypeConversionStageConfiguration cfg = extract(parameters);
        // Only the configured list of field conversions goes to the stage, along with the
        // parameters that link it to the next stage.
        return new FieldTypeConversionStage(parameters, cfg.getFields());
    }
}
