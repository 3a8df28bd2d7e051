/*
 * Settings for LogSources: where and how often watermarks are persisted, how many sources may run,
 * and the disable switches and forced-disabled ids. LogSources overwrites these from the watermark
 * file at start and updates them at run time.
 */
package com.appdynamics.analytics.agent.source;

import com.appdynamics.common.util.datetime.TimeUnitConfiguration;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Log source configuration.
 */
@Data
public class LogSourcesConfiguration {
    @Valid
    @NotNull
    String watermarkPath = null;
    
    @Valid
    @NotNull
    TimeUnitConfiguration watermarkPersistInterval = new TimeUnitConfiguration(1L, TimeUnit.SECONDS);
    
    /**
     * Must be at least 1; the default allows 20.
     */
    @Min(1)
    int maxRunnableLogSources = 20;
    
    boolean disableAllLocalSources = LogSourceWatermarkConfiguration.DEFAULT_DISABLE_ALL_LOCAL_SOURCES;
    
    boolean disableAllSources = LogSourceWatermarkConfiguration.DEFAULT_DISABLE_ALL_SOURCES;
    
    Set<String> forcedDisabledSourceIds = new TreeSet<String>();
}
