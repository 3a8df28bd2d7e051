package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A definition's name and state, as listed by the summary endpoint.
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefinitionSummary {
    private String id;
    private String name;
    private DefinitionState state;
}
