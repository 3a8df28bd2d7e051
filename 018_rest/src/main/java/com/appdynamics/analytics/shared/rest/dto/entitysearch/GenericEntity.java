package com.appdynamics.analytics.shared.rest.dto.entitysearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A searchable entity: its type, its id and its fields.
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericEntity {
    private String type;
    private String id;
    private Map<String, Object> fields;
}
