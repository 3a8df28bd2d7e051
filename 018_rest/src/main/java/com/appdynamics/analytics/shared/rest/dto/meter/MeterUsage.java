package com.appdynamics.analytics.shared.rest.dto.meter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import org.joda.time.DateTime;

/**
 * Usage of one meter by an account at a point in time.
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeterUsage {
    private String accountName;
    private String meterName;
    private long usage;
    private DateTime timestamp;
}
