/*
 * Jackson-mapped timestamp settings: a regex pattern, a time zone name and a duplicate-timestamp
 * correction flag, with unknown JSON fields ignored.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimestampConfiguration {
    private String timestampRegexPattern;
    private String timeZone;
    private boolean correctDuplicateTimestamps;
}
