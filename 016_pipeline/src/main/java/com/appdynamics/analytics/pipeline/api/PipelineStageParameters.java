package com.appdynamics.analytics.pipeline.api;

import javax.annotation.Nullable;

public interface PipelineStageParameters<OUT> {

    /**
     * Null for the last stage of a pipeline.
     */
    @Nullable
    PipelineStage<? super OUT, ?> getNextStage();
}
