/*
 * Builds a field-masking stage from pipeline parameters. The inherited extract call turns the
 * parameters into a FieldMaskingStageConfiguration, and its mask list is passed to the new stage
 * together with the parameters.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class FieldMaskingStageFactory extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>,
        FieldMaskingConfiguration, FieldMaskingStageConfiguration>
{

    public FieldMaskingStageFactory() { }

    @Override
    public FieldMaskingStage create(PipelineStageParameters<Map<String, Object>> parameters) {
        FieldMaskingStageConfiguration configuration = extract(parameters);
        return new FieldMaskingStage(parameters, configuration.getMaskFields());
    }
}
