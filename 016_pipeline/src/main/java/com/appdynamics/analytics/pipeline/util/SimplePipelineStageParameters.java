package com.appdynamics.analytics.pipeline.util;

import com.appdynamics.analytics.pipeline.api.PipelineStage;
import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Parameters that carry the stage's raw configuration (its properties), for the factory to read.
 */
@Getter
@AllArgsConstructor
public class SimplePipelineStageParameters<OUT> implements PipelineStageParameters<OUT> {

    private final Object pipelineId;

    private final PipelineStage<? super OUT, ?> nextStage;

    private final Object rawStageConfiguration;
}
