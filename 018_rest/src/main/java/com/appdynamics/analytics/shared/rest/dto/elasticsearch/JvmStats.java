/*
 * Immutable JVM statistics snapshot read from JSON, nesting memory, thread, GC, buffer pool and
 * class figures.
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
public class JvmStats {
    private final long timestamp;
    /**
     * Uptime is kept as the received text, not parsed into a duration.
     */
    private final String uptime;
    private final JvmMem mem;
    private final JvmThreadStat threads;
    private final JvmGc gc;
    private final JvmBufferPool bufferPools;
    private final JvmClasses classes;
}
