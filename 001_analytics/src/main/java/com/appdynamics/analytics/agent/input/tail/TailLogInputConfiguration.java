/*
 * Holds the settings for a log input that tails files, built from JSON by Jackson and checked by
 * bean validation, with unknown JSON properties ignored. Lombok generates the accessors, toString,
 * and equality that also compares the parent's fields.
 */
package com.appdynamics.analytics.agent.input.tail;

import com.appdynamics.analytics.agent.input.LogInputConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.common.util.datetime.TimeUnitConfiguration;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class TailLogInputConfiguration extends LogInputConfiguration {

    @Valid
    @NotNull
    TimeUnitConfiguration tailInterval = new TimeUnitConfiguration(50, TimeUnit.MILLISECONDS);
    boolean startAtEnd;
    String pathExtractedFieldsGrok;
    long startAtEndCreationThresholdMillis;

    public TailLogInputConfiguration() {
        super();
    }

    @JsonCreator
    public TailLogInputConfiguration(
            @JsonProperty("pipelineConfiguration") final PipelineConfiguration pipelineConfiguration,
            @JsonProperty("tailInterval") final TimeUnitConfiguration tailInterval,
            @JsonProperty("startAtEnd") final boolean startAtEnd,
            @JsonProperty("pathExtractedFieldsGrok") final String pathExtractedFieldsGrok,
            @JsonProperty("startAtEndCreationThresholdMillis") final long startAtEndCreationThresholdMillis) {
        // When their properties are absent from the JSON, Jackson passes false for startAtEnd and
        // 0 for the threshold.
        super(pipelineConfiguration);
        this.tailInterval = tailInterval;
        this.startAtEnd = startAtEnd;
        this.startAtEndCreationThresholdMillis = startAtEndCreationThresholdMillis;
        this.pathExtractedFieldsGrok = pathExtractedFieldsGrok;
    }

}
