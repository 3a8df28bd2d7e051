/*
 * JSON request body that carries an analytics query string for the metric validation endpoint.
 */
package com.appdynamics.analytics.metrics.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricValidationRequest {
    /**
     * The constructor accepts null; this constraint applies only where bean validation runs on the
     * request.
     */
    @NotNull
    private final String adqlQuery;

    @JsonCreator
    public MetricValidationRequest(@JsonProperty("adqlQuery") String adqlQuery) {
        this.adqlQuery = adqlQuery;
    }
}
