package com.appdynamics.analytics.shared.rest.dto.feature;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A feature setting. Only the value of the feature's own kind is set.
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureDto {
    private String name;
    private Boolean booleanValue;
    private Integer intValue;
    private String stringValue;
    private List<String> stringListValues;
}
