package com.appdynamics.analytics.log.shared.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Multi-line configuration used to stitch together multiple log lines into one event
 * The configuration specifies a match type for the line, e.g. STARTS_WITH that is used
 * to determine if the currently scanned line should continue stitching or stop
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
public class MultiLineConfiguration {

    /**
     * Type of the match that is performed
     */
    public enum MatchType {
        NONE,
        STARTS_WITH,
        REGEX
    }

    /**
     * Both fields are required, so even NONE must carry a non-empty matchValue to pass validation.
     */
    @NotNull
    MatchType matchType;

    @NotNull
    @NotEmpty
    String matchValue;
}
