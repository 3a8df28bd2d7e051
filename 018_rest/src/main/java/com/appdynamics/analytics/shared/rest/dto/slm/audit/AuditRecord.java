/*
 * Holds one audit entry: configuration id, numeric user id, action and a long timestamp; fields
 * are final, yet @NonFinal leaves the class open to subclassing.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Value;
import lombok.experimental.NonFinal;

import java.beans.ConstructorProperties;

/**
 * One change to a performance configuration: what was done, by which user, when.
 */
@Value
@NonFinal
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuditRecord {
    private final String perfConfigId;
    private final long userId;
    private final String action;
    private final long timestamp;

    /**
     * Jackson builds the record through this constructor, matching JSON properties to parameters
     * by these names, which must follow the parameter order.
     */
    @ConstructorProperties({"perfConfigId", "userId", "action", "timestamp"})
    public AuditRecord(String perfConfigId, long userId, String action, long timestamp) {
        this.perfConfigId = perfConfigId;
        this.userId = userId;
        this.action = action;
        this.timestamp = timestamp;
    }
}
