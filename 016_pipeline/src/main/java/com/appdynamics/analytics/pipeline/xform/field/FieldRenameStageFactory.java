/*
 * Creates a rename stage from pipeline parameters. extract produces the rename configuration, and
 * its pair list, which may be null, is handed to the stage, which applies the pairs to every
 * event.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class FieldRenameStageFactory
        extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>,
                    FieldRenameStageConfiguration, FieldRenameStageConfiguration>
{
    @Override
    public FieldRenameStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {

        FieldRenameStageConfiguration cfg = extract(parameters);
        return new FieldRenameStage(parameters, cfg.getFields());
    }
}
