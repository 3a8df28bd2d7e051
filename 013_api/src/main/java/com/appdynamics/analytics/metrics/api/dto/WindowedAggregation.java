/*
 * Carries one window of a metric query's result: its start and end instants and a DataTable of
 * values. Jackson builds it through the annotated constructor, which throws NullPointerException
 * for any null argument, and ignores unknown properties. Lombok adds only getters, so two
 * instances are equal only when they are the same object.
 */
package com.appdynamics.analytics.metrics.api.dto;

import static com.google.common.base.Preconditions.checkNotNull;

import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.metrics.api.serde.DataTableDeserializer;
import com.appdynamics.analytics.metrics.api.serde.DataTableSerializer;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;

import lombok.Getter;

/**
 * The values of a metric's query over the window from startTime to endTime, as a table.
 */
@Getter
@JsonIgnoreProperties(ignoreUnknown = true)
public class WindowedAggregation {
    private final Instant startTime;
    private final Instant endTime;

    /**
     * The table is written by DataTableSerializer and read back by DataTableDeserializer, not by
     * Jackson's default bean handling.
     */
    @JsonSerialize(using = DataTableSerializer.class)
    @JsonDeserialize(using = DataTableDeserializer.class)
    private final DataTable dataTable;

    @JsonCreator
    public WindowedAggregation(@JsonProperty("startTime") Instant startTime,
                               @JsonProperty("endTime") Instant endTime,
                               @JsonProperty("dataTable") DataTable dataTable) {
        checkNotNull(startTime, "startTime can't be null");
        checkNotNull(endTime, "endTime can't be null");
        checkNotNull(dataTable, "dataTable can't be null");
        this.startTime = startTime;
        this.endTime = endTime;
        this.dataTable = dataTable;
    }
}
