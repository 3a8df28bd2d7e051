package com.appdynamics.analytics.pipeline.xform.grok;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.Constants;
import com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo;

import java.util.Map;

/**
 * Puts the request GUID that a grok pattern captured under the source field into the
 * requestGUID field, which links the event to its business transaction.
 */
public class RequestGuidStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    private final String source;

    public RequestGuidStage(PipelineStageParameters<Map<String, Object>> parameters, String source) {
        super(parameters);
        this.source = source;
    }

    @Override
    public void process(Map<String, Object> input) {
        Object guid = input.get(source);
        if (guid != null) {
            input.put(Constants.FIELD_REQUEST_GUID, guid instanceof PositionalFieldInfo ? ((PositionalFieldInfo) guid).getFieldValue() : guid);
        }
        invokeNext(input);
    }
}
