package com.appdynamics.analytics.shared.rest.dto.entitysearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Finds entities with an ADQL query; the entity type is the queried event type.
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityQuery {
    private String accountName;
    private String query;
}
