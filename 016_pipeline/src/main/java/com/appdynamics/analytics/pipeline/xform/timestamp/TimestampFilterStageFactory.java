/*
 * Builds a TimestampFilterStage from the configured source field and hour limit.
 */
package com.appdynamics.analytics.pipeline.xform.timestamp;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStageFactory;

import java.util.Map;

public class TimestampFilterStageFactory
    extends AbstractPipelineStageFactory<Map<String, Object>, Map<String, Object>, Object, TimestampFilterStageConfiguration>
{
    @Override
    public TimestampFilterStage create(PipelineStageParameters<Map<String, Object>> parameters)
    {
        TimestampFilterStageConfiguration configuration = extract(parameters);
        // With 0 hours the cutoff is the current time, so only events stamped now or later pass;
        // @Min(1) on the field bars that value wherever validation runs.
        return new TimestampFilterStage(parameters, configuration.getSource(), configuration.getCollectLastNHours());
    }
}
