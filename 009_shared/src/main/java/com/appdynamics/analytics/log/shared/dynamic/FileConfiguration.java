/*
 * Holds the settings for a file log source, read from JSON with unknown keys ignored; Lombok
 * generates the accessors and a no-argument constructor, and path and nameGlob must not be null.
 */
package com.appdynamics.analytics.log.shared.dynamic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileConfiguration implements SourceConfiguration
{

    boolean startAtEnd;
    @NotNull
    String path;
    @NotNull
    String nameGlob;
    String pathExtractedFieldsGrok;
    /**
     * Defaults to 5 minutes, which is 300000 ms.
     */
    long startAtEndCreationThresholdMillis = TimeUnit.MINUTES.toMillis(5);

    public final boolean isTypeFile()
    {
        return true;
    }
}
