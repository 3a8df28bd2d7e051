/*
 * Immutable memory figures read from JSON, with a derived heap-usage percentage. Only heapUsed and
 * heapMax are numbers; the committed and non-heap values are kept as strings and take no part in
 * the calculation. The per-pool detail is a list of JvmStatsMemoryPool entries that may be null.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;

import java.beans.ConstructorProperties;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Value
public class JvmMem {
    String heapCommitted;
    long heapUsed;
    long heapMax;
    String nonHeapCommitted;
    String nonHeapUsed;
    List<JvmStatsMemoryPool> memoryPools;

    public JvmMem() {
        heapCommitted = null;
        heapUsed = 0;
        heapMax = 0;
        nonHeapCommitted = null;
        nonHeapUsed = null;
        memoryPools = null;
    }

    /**
     * The name order must stay aligned with the six parameters for Jackson to bind each JSON value
     * correctly.
     */
    @ConstructorProperties({"heapCommitted", "heapUsed", "heapMax", "nonHeapCommitted", "nonHeapUsed", "memoryPools"})
    public JvmMem(String heapCommitted,
                  long heapUsed,
                  long heapMax,
                  String nonHeapCommitted,
                  String nonHeapUsed,
                  List<JvmStatsMemoryPool> memoryPools) {

        this.heapCommitted = heapCommitted;
        this.heapUsed = heapUsed;
        this.heapMax = heapMax;
        this.nonHeapCommitted = nonHeapCommitted;
        this.nonHeapUsed = nonHeapUsed;
        this.memoryPools = memoryPools;
    }

    // Returns -1 when the maximum heap size is unknown (zero).
    public short getHeapUsedPercent() {
        if (heapMax == 0) {
            return -1;
        }
        // Long integer division truncates before the cast to short; for example, heapUsed 750 and
        // heapMax 1000 give 75000 / 1000 = 75, and 999 of 1000 gives 99.
        return (short) (heapUsed * 100 / heapMax);
    }
}
