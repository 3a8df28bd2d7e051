/*
 * Describes one pipeline for PipelineBuilder: an id, an enabled flag that is true unless set
 * otherwise, and the ordered stage configurations, each of which is validated through @Valid.
 */
package com.appdynamics.analytics.pipeline.framework;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class PipelineConfiguration {

    private Object id;

    private boolean enabled = true;

    @Valid
    @NotNull
    private List<PipelineStageConfiguration> stages = new ArrayList<>();

    /**
     * A copy with other stages, its id and enabled flag as they are.
     */
    public PipelineConfiguration withStages(List<PipelineStageConfiguration> stages) {
        // The copy holds the given list itself, and this instance is left unchanged.
        PipelineConfiguration copy = new PipelineConfiguration();
        copy.setId(id);
        copy.setEnabled(enabled);
        copy.setStages(stages);
        return copy;
    }
}
