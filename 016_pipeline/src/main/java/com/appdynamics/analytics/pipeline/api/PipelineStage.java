package com.appdynamics.analytics.pipeline.api;

/**
 * One step of a pipeline: takes IN and hands zero or more OUT to the next stage.
 */
public interface PipelineStage<IN, OUT> {

    void start();

    void process(IN input);

    /**
     * Hands on what the stage still holds, then stops.
     */
    void stop();
}
