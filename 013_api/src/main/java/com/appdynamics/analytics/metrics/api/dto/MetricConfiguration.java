/*
 * Request value that names a metric and the ADQL query defining it; Jackson builds it, and Lombok
 * @Data adds getters, equals, hashCode and toString.
 */
package com.appdynamics.analytics.metrics.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricConfiguration {
    @NotNull
    @Valid
    private final MetricIdentifier metricId;

    @NotBlank
    private final String adqlQuery;

    @JsonCreator
    public MetricConfiguration(@JsonProperty("metricId") MetricIdentifier metricId,
                               @JsonProperty("adqlQuery") String adqlQuery) {
        // No checks run here: the @NotNull, @NotBlank and cascaded @Valid rules apply only when a
        // Bean Validation validator is run, so a new instance may hold nulls.
        this.metricId = metricId;
        this.adqlQuery = adqlQuery;
    }

}
