/*
 * Immutable JSON result of a record query: a total count plus the records returned, with unknown
 * JSON fields ignored.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.record;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;
import lombok.experimental.NonFinal;

import java.beans.ConstructorProperties;
import java.util.List;

@Value
@NonFinal
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlmRecordsQueryResponse {
    /**
     * The total is a separate value that this class does not compute from the list size.
     */
    private final long totalResults;
    private final List<SlmPerformanceRecord> records;

    @ConstructorProperties({"totalResults", "records"})
    public SlmRecordsQueryResponse(long totalResults, List<SlmPerformanceRecord> records) {
        this.totalResults = totalResults;
        this.records = records;
    }
}
