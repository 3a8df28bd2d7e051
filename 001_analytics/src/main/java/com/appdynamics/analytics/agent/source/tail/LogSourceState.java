package com.appdynamics.analytics.agent.source.tail;

import com.appdynamics.analytics.agent.source.LogSourceConfiguration;
import com.appdynamics.analytics.agent.source.LogWatermarkState;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

/**
 * One source as the watermark file keeps it: its configuration and where it has got to.
 */
@Value
public class LogSourceState {

    LogSourceConfiguration logSourceConfiguration;
    LogWatermarkState watermarkState;

    @JsonCreator
    public LogSourceState(@JsonProperty("logSourceConfiguration") LogSourceConfiguration logSourceConfiguration,
                          @JsonProperty("watermarkState") LogWatermarkState watermarkState) {
        this.logSourceConfiguration = logSourceConfiguration;
        this.watermarkState = watermarkState;
    }
}
