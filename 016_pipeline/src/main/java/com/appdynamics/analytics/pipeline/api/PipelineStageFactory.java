package com.appdynamics.analytics.pipeline.api;

/**
 * Creates the stages of one kind, each chained to the next stage its parameters name.
 */
public interface PipelineStageFactory<IN, OUT> {

    PipelineStage<IN, OUT> create(PipelineStageParameters<OUT> parameters);
}
