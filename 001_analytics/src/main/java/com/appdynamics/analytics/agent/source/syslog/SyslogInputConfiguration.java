/*
 * Holds the syslog settings for one input together with the pipeline configuration kept by the log
 * input base class. Jackson builds it from JSON through the two-argument constructor, and
 * SyslogSource reads both parts to size its worker pool and build one pipeline per worker.
 */
package com.appdynamics.analytics.agent.source.syslog;

import com.appdynamics.analytics.agent.input.LogInputConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.SyslogConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Stores syslog configuration and pipeline configuration which is responsible for further processing
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class SyslogInputConfiguration extends LogInputConfiguration {

    /**
     * SyslogSource reads the thread count from this object, and closeConnection reads the server
     * id from it.
     */
    @Getter
    @Setter
    SyslogConfiguration syslogConfiguration;
    
    public SyslogInputConfiguration() {
    }

    @JsonCreator
    public SyslogInputConfiguration(@JsonProperty("pipelineConfiguration") PipelineConfiguration pipelineConfiguration,
                                    @JsonProperty("syslogConfiguration") SyslogConfiguration syslogConfiguration) {
        super(pipelineConfiguration);
        this.syslogConfiguration = syslogConfiguration;
    }
}
