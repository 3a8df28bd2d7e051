package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

/**
 * One search of a multi-search: its timing and the hits it found.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResponse<T> {
    long took;
    boolean timedOut;
    long totalHits;
    List<T> hits;
}
