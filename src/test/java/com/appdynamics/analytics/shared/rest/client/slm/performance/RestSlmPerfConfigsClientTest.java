/*
 * Publishes order events and then takes one SLM performance configuration through its whole life:
 * create, read, search, audit, generate records for an hour, query those records, and read the job
 * history. The events are published first because record generation counts them. The final step
 * shows that the service rejects a configuration whose warning threshold is above its normal
 * threshold.
 */
package com.appdynamics.analytics.shared.rest.client.slm.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.client.eventservice.NioAnalyticsClient;
import com.appdynamics.analytics.shared.rest.dto.slm.job.SlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmPerformanceRecord;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class RestSlmPerfConfigsClientTest {
    private static final String KEY = "key-1";

    @Test
    void createListAuditGenerateAndQueryRecords() throws Exception {
        // The reporting hour starts at 10:00 on a fixed day; every event time is an offset from
        // it.
        DateTime hour = new DateTime(2026, 12, 1, 10, 0);
        try (EventsServiceStub service = new EventsServiceStub(0, KEY);
             NioAnalyticsClient events = NioAnalyticsClient.builder("http", "localhost", service.getPort()).build()) {
            events.registerEventType("acme", KEY, "orders", "{\"schema\":{\"userExperience\":\"string\"}}").get();
            // Builds a JSON array by hand. The loop leaves a trailing comma after each object, and
            // the last object appended after the loop closes the array.
            StringBuilder published = new StringBuilder("[");
            // Four events, one per minute from the start of the hour: three NORMAL and one SLOW.
            String[] experiences = {"NORMAL", "NORMAL", "NORMAL", "SLOW"};
            for (int minute = 0; minute < experiences.length; minute++) {
                published.append("{\"userExperience\":\"").append(experiences[minute]).append("\",\"eventTimestamp\":")
                        .append(hour.plusMinutes(minute).getMillis()).append("},");
            }
            // This SLOW event is two hours later, outside the hour that generation covers.
            published.append("{\"userExperience\":\"SLOW\",\"eventTimestamp\":").append(hour.plusHours(2).getMillis()).append("}]");
            events.publishEvents("acme", KEY, "orders", published.toString()).get();

            SlmPerfConfigsClient slm = RestSlmPerfConfigsClient.builder("http", "localhost", service.getPort()).build();
            // A normal threshold of 90 above a warning threshold of 70 passes validation.
            PerformanceConfiguration config = new PerformanceConfiguration().setName("orders-sla").setAccountName("acme")
                    .setEventType("orders").setIncludeErrors(false)
                    .setNormalThresholdPercent(new BigDecimal("90")).setWarningThresholdPercent(new BigDecimal("70"));
            String id = slm.createSlmPerfConfig(KEY, 7L, config);
            assertEquals("orders-sla", slm.getSlmPerfConfig(KEY, id).getName());
            // Searching by account and configuration name finds exactly the one configuration just
            // created.
            assertEquals(1L, slm.getSlmPerfConfigs(KEY, "acme", null, "orders-sla", null, null).getTotalResults());
            // Creating the configuration wrote an audit record, and the first one has action
            // "CREATE".
            assertEquals("CREATE", slm.getSlmAuditRecords(KEY, id, null, null).getItems().get(0).getAction());

            // Generates REPORTING_PERIOD records for the hour from 10:00 to 11:00 and keeps the
            // count created for the checks below.
            int generated = slm.generateSlmRecords(KEY, id, hour, hour.plusHours(1), SlmRecordType.REPORTING_PERIOD)
                    .getNumRecordsCreated();
            // A window of a day on each side covers every generated record, so the query must
            // return all of them.
            List<SlmPerformanceRecord> records = slm.querySlmRecords(KEY, hour.minusDays(1), hour.plusDays(1), "acme", null)
                    .getRecords();
            assertEquals(generated, records.size());
            assertEquals(id, records.get(0).getSlmConfigId());
            assertEquals(hour.getMillis(), records.get(0).getStartTime());
            // Only the four events within the hour are counted; the one two hours later is not.
            assertEquals(4, records.get(0).getTotalTransactions());
            SlmJobHistory run = slm.getSlmJobHistories(KEY, id, null, null, null, null, null).getItems().get(0);
            assertEquals(SlmRecordType.REPORTING_PERIOD, run.getRecordType());
            assertEquals(hour.getMillis(), run.getReportStartTime());
            assertEquals(generated, run.getNumRecordsCreated());

            // The setter changes config itself. With a warning of 95 above the normal of 90, the
            // create fails with "Invalid.ConstraintViolations".
            RestException invalid = assertThrows(RestException.class, () -> slm.createSlmPerfConfig(KEY, 7L,
                    config.setWarningThresholdPercent(new BigDecimal("95"))));
            assertEquals("Invalid.ConstraintViolations", invalid.getCode());
        }
    }
}
