package com.appdynamics.analytics.log.shared.dynamic;

import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A job file of version 2: its source and added fields as in version 1, then the transform stages of its
 * pipeline as a list (uri and properties each), which run after the fields are added.
 */
@Data
public class DslConfigurationV2 implements JobConfiguration {

    int version = 2;

    boolean enabled = true;

    @Valid
    @NotNull
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
    @JsonSubTypes({@JsonSubTypes.Type(value = FileConfiguration.class, name = "file"),
                   @JsonSubTypes.Type(value = SyslogConfiguration.class, name = "syslog")})
    SourceConfiguration source;

    @NotEmpty
    Map<String, Object> fields;

    @Valid
    @NotNull
    List<PipelineStageConfiguration> stages = new ArrayList<>();
}
