/*
 * Filters events by age against the current clock, with the hour limit converted to milliseconds
 * once at construction.
 */
package com.appdynamics.analytics.pipeline.xform.timestamp;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drops the events whose timestamp is more than collectLastNHours old; events without one pass.
 */
public class TimestampFilterStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    private final String source;
    private final long maxAgeMillis;

    public TimestampFilterStage(PipelineStageParameters<Map<String, Object>> parameters, String source, int collectLastNHours) {
        super(parameters);
        this.source = source;
        // The limit in milliseconds; for example, 24 hours gives 86,400,000.
        this.maxAgeMillis = TimeUnit.HOURS.toMillis(collectLastNHours);
    }

    @Override
    public void process(Map<String, Object> input) {
        Object timestamp = input.get(source);
        // A missing or non-numeric value passes. Otherwise the event passes when its timestamp is
        // at or after now minus the limit, and now is read again for each event.
        if (!(timestamp instanceof Number) || ((Number) timestamp).longValue() >= System.currentTimeMillis() - maxAgeMillis) {
            invokeNext(input);
        }
    }
}
