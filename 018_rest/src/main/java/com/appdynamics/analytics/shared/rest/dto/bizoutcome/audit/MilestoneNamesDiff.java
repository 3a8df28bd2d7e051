/*
 * Read-only description of milestone name changes, holding the added names, a map of renamed names
 * and the deleted names. Jackson builds it through the annotated constructor, and equality and
 * hashing cover all three collections.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class MilestoneNamesDiff {
    private Set<String> newMilestones;
    private Map<String, String> renamedMilestones;
    private Set<String> deletedMilestones;

    /**
     * Any null argument, including a field absent from the JSON, becomes an empty immutable
     * collection, so the getters never return null; non-null arguments are stored as passed, not
     * copied.
     */
    @JsonCreator
    public MilestoneNamesDiff(
            @JsonProperty("newMilestones") Set<String> newMilestones,
            @JsonProperty("renamedMilestones") Map<String, String> renamedMilestones,
            @JsonProperty("deletedMilestones") Set<String> deletedMilestones) {
        this.newMilestones = (newMilestones == null) ? ImmutableSet.of() : newMilestones;
        this.renamedMilestones = (renamedMilestones == null) ? ImmutableMap.of() : renamedMilestones;
        this.deletedMilestones = (deletedMilestones == null) ? ImmutableSet.of() : deletedMilestones;
    }
}
