/*
 * Creates a RequestGuidStage that reads the GUID from the configured source field, which
 * RequestGuidStageConfiguration marks @NotNull. The configuration is extracted once, at creation.
 */
package com.appdynamics.analytics.pipeline.xform.grok;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class RequestGuidStageFactory
    extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>, Object, RequestGuidStageConfiguration>
{
    @Override
    public RequestGuidStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        return new RequestGuidStage(parameters, extract(parameters).getSource());
    }
}
