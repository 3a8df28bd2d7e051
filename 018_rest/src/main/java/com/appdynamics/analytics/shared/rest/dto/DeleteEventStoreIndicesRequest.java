/*
 * Carries the list of index names for a delete request; unknown JSON properties are ignored when
 * binding.
 */
package com.appdynamics.analytics.shared.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteEventStoreIndicesRequest {
    List<String> indices;
}
