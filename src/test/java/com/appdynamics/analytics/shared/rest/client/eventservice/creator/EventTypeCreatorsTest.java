/*
 * Registers three event-type creators on the NIO client and checks that publishing to an event
 * type creates it, or changes its existing mapping, to the creator's schema. The schemas are
 * compared as parsed JSON trees, so key order and spacing in the stored text do not matter. The
 * expected schema of the SLM record type is read from that creator's classpath resource.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.shared.rest.client.eventservice.NioAnalyticsClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class EventTypeCreatorsTest {
    private static final String KEY = "key-1";
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void eventTypesAreCreatedOrUpdatedOnFirstUse() throws Exception {
        String carts = "{\"schema\":{\"id\":\"string\"}}";
        String orders = "{\"schema\":{\"id\":\"string\",\"total\":\"float\"}}";
        try (EventsServiceStub service = new EventsServiceStub(0, KEY);
             NioAnalyticsClient events = NioAnalyticsClient.builder("http", "localhost", service.getPort()).build()) {
            // "orders" is created first with only an "id" field, so the "orders" creator has to
            // update an existing type instead of creating one.
            events.registerEventType("acme", KEY, "orders", "{\"schema\":{\"id\":\"string\"}}").get();
            events.registerEventTypeCreator(new DefaultEventTypeCreator("carts", carts),
                    new DefaultEventTypeCreator("orders", orders), new AnalyticsSlmRecordEventTypeCreator());

            // "carts" does not exist yet; the publish makes the creator register it with the carts
            // schema.
            events.publishEvents("acme", KEY, "carts", "[{\"id\":\"c1\"}]").get();
            assertEquals(JSON.readTree(carts), JSON.readTree(events.getEventType("acme", KEY, "carts")));

            // an event type that exists already gets the creator's mapping
            events.publishEvents("acme", KEY, "orders", "[{\"id\":\"o1\",\"total\":3.5}]").get();
            assertEquals(JSON.readTree(orders), JSON.readTree(events.getEventType("acme", KEY, "orders")));

            // MAPPING_JSON is a classpath resource path, and try-with-resources closes the stream
            // after it has been parsed.
            try (InputStream mapping = getClass().getResourceAsStream(AnalyticsSlmRecordEventTypeCreator.MAPPING_JSON)) {
                assertEquals(JSON.readTree(mapping), JSON.readTree(events.getEventType("acme", KEY, "slm_perf_record_v1")));
            }
        }
    }
}
