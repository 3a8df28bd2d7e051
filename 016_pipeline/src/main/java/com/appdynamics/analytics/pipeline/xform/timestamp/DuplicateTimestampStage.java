package com.appdynamics.analytics.pipeline.xform.timestamp;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.Constants;

import java.util.Map;

/**
 * Keeps events with the same timestamp in order: an event whose timestamp equals the one before it
 * gets the previous event's (corrected) timestamp plus one millisecond.
 */
public class DuplicateTimestampStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    private long lastTimestamp = Long.MIN_VALUE;
    private long lastCorrectedTimestamp;

    public DuplicateTimestampStage(PipelineStageParameters<Map<String, Object>> parameters) {
        super(parameters);
    }

    @Override
    public void process(Map<String, Object> input) {
        Object value = input.get(Constants.FIELD_EVENT_TIMESTAMP);
        if (value instanceof Number) {
            long timestamp = ((Number) value).longValue();
            long corrected = timestamp == lastTimestamp ? lastCorrectedTimestamp + 1 : timestamp;
            lastTimestamp = timestamp;
            lastCorrectedTimestamp = corrected;
            input.put(Constants.FIELD_EVENT_TIMESTAMP, corrected);
        }
        invokeNext(input);
    }
}
