package com.appdynamics.analytics.shared.rest.dto.entitysearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Entities to add or replace and ids of entities to remove, for one account.
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeSet {
    private String accountName;
    private List<GenericEntity> upserts;
    private List<String> deletes;

    /**
     * How many entities a sync added or replaced and removed.
     */
    @Data
    @Accessors(chain = true)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response {
        private int upserted;
        private int deleted;
    }
}
