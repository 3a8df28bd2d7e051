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
}
