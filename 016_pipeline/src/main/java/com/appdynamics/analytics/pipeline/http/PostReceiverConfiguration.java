package com.appdynamics.analytics.pipeline.http;

import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Where a receiver takes its POSTs on the application port (a servlet mapping such as "/bizTxns/*") and the
 * pipeline that what it receives goes through.
 */
@Data
public class PostReceiverConfiguration {

    @NotBlank
    private String path;

    @Valid
    @NotNull
    private PipelineConfiguration pipeline;
}
