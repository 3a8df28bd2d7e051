/*
 * Audit entry describing how a definition's milestones changed between versions. Lombok generates
 * chainable accessors whose setters return this, and Jackson ignores unknown JSON fields.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuditRecord {
    private String definitionName;
    private int schemaVersion;
    private long versionUpdatedFrom;

    private MilestoneNamesDiff milestoneNamesDiff;
    private String firstMilestoneName;

    private String optPreviousFirstMilestoneName;
    private String optUpdatedLastMilestoneName;

    /**
     * Builds a record whose diff holds three empty collections, so callers can read the diff
     * without a null check; all other fields keep their defaults of null or zero.
     */
    public static AuditRecord emptyRecord() {
        return new AuditRecord().setMilestoneNamesDiff(new MilestoneNamesDiff(
                ImmutableSet.of(),
                ImmutableMap.of(),
                ImmutableSet.of()));
    }
}
