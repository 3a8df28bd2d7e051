/*
 * Outcome of validating an analytics metric query: either invalid with an error description, or
 * valid with a time rollup type and a transformed query. The two package-private constructors
 * build these two shapes and are reached through MetricValidationResponseFactory. The private JSON
 * creator rebuilds either shape from a response body, and null fields are left out of the
 * serialized JSON.
 */
package com.appdynamics.analytics.metrics.api.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MetricValidationResponse {
    /**
     * Lombok names this boolean's getter isValid(), which Jackson serializes as "valid", the same
     * name the creator reads back.
     */
    private final boolean isValid;
    @Nullable
    private final String errorDescription;
    @Nullable
    private final String metricTimeRollupType;
    @Nullable
    private final String transformedQuery;

    @JsonCreator
    private MetricValidationResponse(
            @JsonProperty("valid") boolean validationStatus,
            @JsonProperty("errorDescription") String errorDescription,
            @JsonProperty("metricTimeRollupType") String metricTimeRollupType,
            @JsonProperty("transformedQuery") String transformedQuery) {
        this.isValid = validationStatus;
        this.errorDescription = errorDescription;
        this.metricTimeRollupType = metricTimeRollupType;
        this.transformedQuery = transformedQuery;
    }

    MetricValidationResponse(String errorDescription) {
        // Invalid responses carry no rollup type or query, so both are omitted from the JSON.
        this.isValid = false;
        this.errorDescription = errorDescription;
        this.metricTimeRollupType = null;
        this.transformedQuery = null;
    }

    MetricValidationResponse(MetricTimeRollupType metricTimeRollupType, String transformedQuery) {
        this.isValid = true;
        this.errorDescription = null;
        // Stored as the constant's name, so SUM becomes "SUM"; a null rollup type throws
        // NullPointerException here.
        this.metricTimeRollupType = metricTimeRollupType.name();
        this.transformedQuery = transformedQuery;
    }

    public enum MetricTimeRollupType {
        AVERAGE,
        SUM,
        CURRENT
    }
}
