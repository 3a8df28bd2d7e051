/*
 * Immutable response holding only newIndexName, which Jackson binds through the annotated
 * one-argument constructor.
 */
package com.appdynamics.analytics.shared.rest.dto.rollover;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties("newIndexName")))
public class RolloverResponse {
    private final String newIndexName;
}
