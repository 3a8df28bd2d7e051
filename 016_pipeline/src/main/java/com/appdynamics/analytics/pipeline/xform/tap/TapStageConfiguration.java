package com.appdynamics.analytics.pipeline.xform.tap;

import lombok.Data;

/**
 * Configuration for {@link TapStageFactory}: the queue of the publishing side the events go to,
 * which is their event type.
 */
@Data
public class TapStageConfiguration {

    private String queueName;
}
