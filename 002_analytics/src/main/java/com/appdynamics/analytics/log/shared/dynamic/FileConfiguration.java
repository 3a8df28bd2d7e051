/*
 * Describes a file log source matched by a directory path and a name glob, both required, with
 * optional start-at-end reading; unknown JSON fields are ignored.
 */
package com.appdynamics.analytics.log.shared.dynamic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileConfiguration implements SourceConfiguration {
    boolean startAtEnd;

    @NotNull
    String path;

    @NotNull
    String nameGlob;

    String pathExtractedFieldsGrok;

    /**
     * 300000 ms is five minutes.
     */
    long startAtEndCreationThresholdMillis = 300000L;

    /**
     * Final, so subclasses cannot change it.
     */
    public final boolean isTypeFile() {
        return true;
    }
}
