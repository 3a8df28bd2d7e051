/*
 * Jackson-mapped filter settings that pair a source with an hours window; unknown JSON fields are
 * ignored.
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
public class TimestampFilterConfiguration {
    private String source;
    /**
     * Stays 0 when JSON omits it.
     */
    private int collectLastNHours = 0;
}
