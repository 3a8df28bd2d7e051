package com.appdynamics.analytics.log.shared.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Where a log source reads from: a file configuration or a syslog configuration.
 */
public abstract class SourceConfigurationDTO {

    /**
     * The value of the "source" field of the source's events, e.g. the file path or "514-TCP".
     */
    @JsonIgnore
    public abstract String getSource();
}
