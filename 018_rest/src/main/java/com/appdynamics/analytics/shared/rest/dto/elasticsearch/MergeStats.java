/*
 * Immutable set of merge counters read from JSON: cumulative totals for merge count, time,
 * documents and bytes, plus the in-progress current figures.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@NoArgsConstructor(force = true)
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class MergeStats {
    private final long total;
    private final long totalTimeInMillis;
    private final long totalNumDocs;
    private final long totalSizeInBytes;
    private final long current;
    private final long currentNumDocs;
    private final long currentSizeInBytes;
    private final long totalStoppedTimeInMillis;
    private final long totalThrottledTimeInMillis;
    private final long totalBytesPerSecAutoThrottle;
}
