package com.appdynamics.analytics.pipeline.framework;

import com.appdynamics.analytics.pipeline.api.PipelineStage;

import java.util.List;

import lombok.Getter;

/**
 * The chained stages of one pipeline. Not thread-safe: one thread calls a pipeline.
 */
public class Pipeline<IN> {

    @Getter
    private final Object id;
    private final List<PipelineStage<?, ?>> stages;

    Pipeline(Object id, List<PipelineStage<?, ?>> stages) {
        this.id = id;
        this.stages = stages;
    }

    /**
     * Starts the stages from the last to the first, so each one's next stage is ready.
     */
    public void start() {
        for (int i = stages.size() - 1; i >= 0; i--) {
            stages.get(i).start();
        }
    }

    @SuppressWarnings("unchecked")
    public void call(IN input) {
        ((PipelineStage<IN, ?>) stages.get(0)).process(input);
    }

    /**
     * Stops the stages from the first to the last, so what a stage hands on when it stops still
     * passes through the rest.
     */
    public void stop() {
        for (PipelineStage<?, ?> stage : stages) {
            stage.stop();
        }
    }
}
