/*
 * Reports four usage entries through the meter client and reads back the total of one meter over a
 * one-day window. The sum counts only entries of the requested account and meter whose timestamps
 * fall inside the window.
 */
package com.appdynamics.analytics.shared.rest.client.meter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.shared.rest.dto.meter.MeterUsage;
import com.appdynamics.analytics.shared.rest.dto.meter.MeterUsageRequest;

import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class RestMeterServiceClientTest {
    private static final String KEY = "key-1";

    @Test
    void reportUsageAndReadItBackForAPeriod() throws Exception {
        // Midnight of a fixed day, so every timestamp below is an exact offset from the start of
        // the window.
        DateTime day = new DateTime(2026, 12, 1, 0, 0);
        try (EventsServiceStub service = new EventsServiceStub(0, KEY)) {
            MeterServiceClient meters = RestMeterServiceClient.builder("http", "localhost", service.getPort()).build();
            meters.updateMetersUsage(KEY, List.of(
                    new MeterUsage().setAccountName("acme").setMeterName("events").setUsage(40).setTimestamp(day.plusHours(1)),
                    new MeterUsage().setAccountName("acme").setMeterName("events").setUsage(2).setTimestamp(day.plusHours(2)),
                    new MeterUsage().setAccountName("acme").setMeterName("events").setUsage(7).setTimestamp(day.plusDays(1)),
                    new MeterUsage().setAccountName("acme").setMeterName("bytes").setUsage(999).setTimestamp(day)));

            // 42 = 40 + 2. The 7 stamped exactly at the end time is left out, so the end of the
            // window is exclusive; the 999 belongs to the "bytes" meter and is not counted.
            assertEquals(42, meters.getMeterUsage(KEY, new MeterUsageRequest().setAccountName("acme").setMeterName("events")
                    .setStartTime(day).setEndTime(day.plusDays(1))));
        }
    }
}
