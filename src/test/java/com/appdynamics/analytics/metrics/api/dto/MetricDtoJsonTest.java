/*
 * Writes a metric search response to JSON with Jackson and reads it back, checking that the hit's
 * metric id, its windowed aggregation's table rows and the failure list survive. The mapper
 * registers the Java time module so the window's Instant start and end can be written and read.
 * TABLE holds two rows of host and count.
 */
package com.appdynamics.analytics.metrics.api.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.results.frame.ColumnHeader;
import com.appdynamics.analytics.framework.adql.results.frame.DataRow;
import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.metricprocessor.api.dto.MetricId;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

class MetricDtoJsonTest {
    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new JavaTimeModule());
    private static final Instant START = Instant.parse("2026-12-01T00:00:00Z");
    private static final Instant END = Instant.parse("2026-12-01T00:05:00Z");
    private static final DataTable TABLE = DataTable.fromRows(
            List.of(ColumnHeader.of("host", EventFieldType.STRING), ColumnHeader.of("count", EventFieldType.NUMBER_INT)),
            List.of(DataRow.newBuilder().addString("web-1").addInt(42L).build(),
                    DataRow.newBuilder().addString("web-2").addInt(7L).build()));

    /**
     * Serializes to a string and then deserializes as the given type, so anything that is written
     * but cannot be rebuilt fails here.
     */
    private static <T> T roundTrip(Object value, Class<T> type) throws Exception {
        return MAPPER.readValue(MAPPER.writeValueAsString(value), type);
    }

    @Test
    void metricProcessorDtosAndTheirDataTableSurviveJson() throws Exception {
        // One hit with a windowed aggregation and one failure with an error code and message, so
        // both lists are exercised.
        com.appdynamics.analytics.metricprocessor.api.dto.MetricSearchResponse response =
                new com.appdynamics.analytics.metricprocessor.api.dto.MetricSearchResponse(
                        List.of(new com.appdynamics.analytics.metricprocessor.api.dto.Metric(MetricId.from("CPU"),
                                new com.appdynamics.analytics.metricprocessor.api.dto.WindowedAggregation(START, END, TABLE))),
                        List.of(new com.appdynamics.analytics.metricprocessor.api.dto.MetricSearchFailure(MetricId.from("mem"),
                                com.appdynamics.analytics.metricprocessor.api.dto.MetricSearchFailure.ErrorCode.METRIC_NOT_FOUND,
                                "no such metric")));

        com.appdynamics.analytics.metricprocessor.api.dto.MetricSearchResponse read =
                roundTrip(response, com.appdynamics.analytics.metricprocessor.api.dto.MetricSearchResponse.class);

        // The id was made from CPU and reads back as cpu, so it is lower-cased somewhere between
        // MetricId.from and getAsString.
        assertEquals("cpu", read.getHits().get(0).getMetricId().getAsString());
        // Rows are compared through their string form instead of through table equality.
        assertEquals(TABLE.getRows().toString(),
                read.getHits().get(0).getWindowedAggregation().getDataTable().getRows().toString());
        // The failure lists are compared whole with equals.
        assertEquals(response.getFailures(), read.getFailures());
    }
}
