package com.appdynamics.analytics.pipeline.xform.grok;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Configuration for {@link RequestGuidStageFactory}: the field under which a grok pattern captured
 * the REQUEST_GUID.
 */
@Data
public class RequestGuidStageConfiguration {

    @NotNull
    private String source;
}
