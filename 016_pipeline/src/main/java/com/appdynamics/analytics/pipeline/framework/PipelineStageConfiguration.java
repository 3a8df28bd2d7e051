package com.appdynamics.analytics.pipeline.framework;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A stage of a pipeline: the URI of its factory and the properties that configure it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PipelineStageConfiguration {

    @NotNull
    private String uri;

    private Map<String, Object> properties = new LinkedHashMap<>();
}
