/*
 * Creates a field-removal stage from pipeline parameters. extract yields the removal
 * configuration, and its field list becomes the keys the stage deletes, after the stage itself
 * drops the mandatory names.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.List;
import java.util.Map;

public class FieldRemovalStageFactory extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>,
        FieldRemovalStageConfiguration, FieldRemovalStageConfiguration>
{
    @Override
    public FieldRemovalStage create(PipelineStageParameters<Map<String, Object>> parameters) {

        FieldRemovalStageConfiguration configuration = extract(parameters);
        List<String> fieldKeys = configuration.getFields();

        return new FieldRemovalStage(parameters, fieldKeys);
    }
}
