/*
 * Holds the state kept in the log source watermark files: the global and local disable switches,
 * the forced-disabled source ids, a format version and each source's persisted state. Lombok
 * generates the accessors, equality and the no-argument constructor.
 */
package com.appdynamics.analytics.agent.source;

import com.appdynamics.analytics.agent.source.tail.LogSourceState;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Wrapper for the information stored in the log source watermark files.
 */
@Data
@NoArgsConstructor
public class LogSourceWatermarkConfiguration {
	public static final boolean DEFAULT_DISABLE_ALL_LOCAL_SOURCES = false;
	public static final boolean DEFAULT_DISABLE_ALL_SOURCES = false;
	public static final int CURRENT_WATERMARK_VERSION = 1;
	
	boolean disableAllLocalSources = DEFAULT_DISABLE_ALL_LOCAL_SOURCES;
	boolean disableAllSources = DEFAULT_DISABLE_ALL_SOURCES;
	
	int watermarkFormatVersion = CURRENT_WATERMARK_VERSION;
	Set<String> forcedDisabledSources = new TreeSet<String>();
	
	List<LogSourceState> sourceStates = Collections.emptyList();

	/**
	 * The field initialisers still run, so this constructor leaves watermarkFormatVersion at
	 * CURRENT_WATERMARK_VERSION.
	 */
	public LogSourceWatermarkConfiguration(boolean disableAllLocalSources, boolean disableAllSources, Set<String> forcedDisabledSources, List<LogSourceState> sourceStates) {
        this.disableAllLocalSources = disableAllLocalSources;
        this.disableAllSources = disableAllSources;
        this.sourceStates = sourceStates;
        this.forcedDisabledSources = forcedDisabledSources;
    }
}
