/*
 * Adds tailing settings to the inherited file path settings, and both poll intervals must be at
 * least 1.
 */
package com.appdynamics.analytics.agent.pipeline.file;

import com.appdynamics.common.io.file.FilePathConfiguration;

import javax.validation.constraints.Min;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TailStageConfiguration extends FilePathConfiguration
{
    @Min(1)
    long pollMillis = 2000;
    @Min(1)
    long hardPollMillis = 2 * 60 * 1000;
    boolean startAtEnd = false;
    String pathExtractedFieldsGrok;
    long startAtEndCreationThresholdMillis = 5 * 60 * 1000;
}
