/*
 * Immutable holder for one Elasticsearch alias entry (alias name, index, filter and two routing
 * values), read from JSON with unknown properties ignored.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@AllArgsConstructor
@NoArgsConstructor(force = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class AliasesResponse {

    private final String alias;
    private final String index;
    private final String filter;
    private final String routingSearch;
    private final String routingIndex;

}
