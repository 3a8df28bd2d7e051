/*
 * Holds the pipeline configuration for a log input and lets Jackson choose the concrete subclass
 * from a "type" property in the JSON.
 */
package com.appdynamics.analytics.agent.input;

import com.appdynamics.analytics.agent.input.tail.TailLogInputConfiguration;
import com.appdynamics.analytics.agent.source.syslog.SyslogInputConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes({
        // A type of tailLogInputConfiguration builds a TailLogInputConfiguration, and
        // syslogLogInputConfiguration builds a SyslogInputConfiguration.
        @JsonSubTypes.Type(value=TailLogInputConfiguration.class, name="tailLogInputConfiguration"),
        @JsonSubTypes.Type(value=SyslogInputConfiguration.class, name="syslogLogInputConfiguration")
})
public class LogInputConfiguration {

    // The check runs only when a bean validator is applied, and the no-argument constructor leaves
    // this field null.
    @NotNull
    PipelineConfiguration pipelineConfiguration;


    public LogInputConfiguration(PipelineConfiguration pipelineConfiguration){
        this.pipelineConfiguration=pipelineConfiguration;
    }

}
