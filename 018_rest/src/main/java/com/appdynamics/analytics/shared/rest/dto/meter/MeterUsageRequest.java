package com.appdynamics.analytics.shared.rest.dto.meter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import org.joda.time.DateTime;

/**
 * Asks for the total usage of one meter by an account from startTime (inclusive) to endTime
 * (exclusive).
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeterUsageRequest {
    private String accountName;
    private String meterName;
    private DateTime startTime;
    private DateTime endTime;
}
