package com.appdynamics.analytics.agent.pipeline.event;

import javax.validation.constraints.Min;

import lombok.Data;

/**
 * How the publishing stages batch events: at most batchSize events a request, and what they hold is sent at
 * least every flushIntervalMillis.
 */
@Data
public class EventServicePublishStageFactoryConfig {

    @Min(1)
    private int batchSize = 100;

    @Min(1)
    private long flushIntervalMillis = 1000;
}
