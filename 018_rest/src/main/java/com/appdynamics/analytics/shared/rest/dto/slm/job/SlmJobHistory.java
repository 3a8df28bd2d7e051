/*
 * Holds one job run: the configuration id, the SlmRecordType produced, the report window as start
 * and end longs, and the count of records created. Fields are final and set only by the
 * constructor; @NonFinal leaves the class open to subclassing, and unknown JSON properties are
 * ignored.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.job;

import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;
import lombok.experimental.NonFinal;

import java.beans.ConstructorProperties;

/**
 * One run of the job that generates the SLM records of a performance configuration.
 */
@Value
@NonFinal
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlmJobHistory {
    private final String perfConfigId;
    private final SlmRecordType recordType;
    private final long reportStartTime;
    private final long reportEndTime;
    private final int numRecordsCreated;

    /**
     * Jackson calls this constructor, pairing JSON properties with parameters by these names in
     * order; reordering parameters without this list would misbind them.
     */
    @ConstructorProperties({"perfConfigId", "recordType", "reportStartTime", "reportEndTime", "numRecordsCreated"})
    public SlmJobHistory(String perfConfigId, SlmRecordType recordType, long reportStartTime, long reportEndTime,
                         int numRecordsCreated) {
        this.perfConfigId = perfConfigId;
        this.recordType = recordType;
        this.reportStartTime = reportStartTime;
        this.reportEndTime = reportEndTime;
        this.numRecordsCreated = numRecordsCreated;
    }
}
