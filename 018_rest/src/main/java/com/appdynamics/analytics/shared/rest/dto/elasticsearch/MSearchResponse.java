/*
 * Mutable holder for a list of search responses sharing type T; unknown JSON properties are
 * ignored.
 */
package com.appdynamics.analytics.shared.rest.dto.elasticsearch;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MSearchResponse<T> {
    List<SearchResponse<T>> responses;
}
