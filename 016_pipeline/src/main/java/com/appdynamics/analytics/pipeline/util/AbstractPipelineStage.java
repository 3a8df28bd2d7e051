/*
 * Base for stages: it keeps the stage's parameters, gives empty start and stop methods, and lets a
 * subclass's process hand its results on through invokeNext.
 */
package com.appdynamics.analytics.pipeline.util;

import com.appdynamics.analytics.pipeline.api.PipelineStage;
import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;

public abstract class AbstractPipelineStage<IN, OUT> implements PipelineStage<IN, OUT> {

    private final PipelineStageParameters<OUT> parameters;

    protected AbstractPipelineStage(PipelineStageParameters<OUT> parameters) {
        this.parameters = parameters;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Hands the output to the next stage; the last stage of a pipeline drops it.
     */
    protected void invokeNext(OUT output) {
        // Forwarding calls next.process directly, so the next stage runs on the same thread before
        // this call returns.
        PipelineStage<? super OUT, ?> next = parameters.getNextStage();
        if (next != null) {
            next.process(output);
        }
    }
}
