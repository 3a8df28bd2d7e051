package com.appdynamics.analytics.pipeline.xform.timestamp;

import com.appdynamics.analytics.pipeline.xform.Constants;

import javax.validation.constraints.Min;

import lombok.Data;

/**
 * Configuration for {@link TimestampFilterStageFactory}: events whose timestamp under source is
 * older than collectLastNHours are dropped.
 */
@Data
public class TimestampFilterStageConfiguration {

    private String source = Constants.FIELD_EVENT_TIMESTAMP;

    @Min(1)
    private int collectLastNHours;
}
