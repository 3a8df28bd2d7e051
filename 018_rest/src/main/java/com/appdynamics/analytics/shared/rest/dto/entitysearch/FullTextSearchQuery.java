package com.appdynamics.analytics.shared.rest.dto.entitysearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Finds entities whose fields contain the text, optionally of the given types only.
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FullTextSearchQuery {
    private String accountName;
    private String text;
    private List<String> types;
}
