/*
 * Covers the NIO events client against a stub shared by the whole class: registering and deleting
 * event types, publishing, upserting, searching, counting documents and hiding fields. The first
 * test leaves no event type behind because it deletes "orders" at its end. The second test reads
 * no data, so the two tests do not depend on each other's order.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.HiddenField;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class NioAnalyticsClientTest {
    private static final String KEY = "key-1";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static EventsServiceStub service;
    private static NioAnalyticsClient client;

    @BeforeAll
    static void start() throws Exception {
        service = new EventsServiceStub(0, KEY);
        client = NioAnalyticsClient.builder("http", "localhost", service.getPort()).build();
    }

    @AfterAll
    static void stop() throws Exception {
        // The client is closed before the stub it talks to.
        client.close();
        service.close();
    }

    /**
     * Parses the raw JSON text that searchEvents returns so the tests can read its "total" and
     * "hits".
     */
    private static JsonNode search(String request) throws Exception {
        return JSON.readTree(client.searchEvents("acme", KEY, "orders", request));
    }

    @Test
    void eventTypesAndTheirEvents() throws Exception {
        client.registerEventType("acme", KEY, "orders", "{\"schema\":{\"id\":\"string\",\"total\":\"integer\"}}").get();
        // Registering the same name a second time, even with a different schema, fails with 409
        // and code "Conflict.EventType".
        RestException exists = assertThrows(RestException.class,
                () -> client.registerEventType("acme", KEY, "orders", "{\"schema\":{}}").get());
        assertEquals(409, exists.getStatusCode());
        assertEquals("Conflict.EventType", exists.getCode());

        client.publishEvents("acme", KEY, "orders", "[{\"id\":\"1\",\"total\":5},{\"id\":\"2\",\"total\":7}]").get();
        // The empty request {} matches every event, so total is 2.
        assertEquals(2, search("{}").get("total").asInt());
        // Events are matched on "id" and only "total" is updated, so event 2's total changes from
        // 7 to 9 and no new event is added.
        client.upsertEvents("acme", KEY, "orders", "[{\"id\":\"2\",\"total\":9}]", "id", List.of("total")).get();
        assertEquals("2", search("{\"total\":9}").get("hits").get(0).get("id").asText());
        // The document count is still "2", as a string, which confirms that the upsert replaced an
        // event instead of adding one.
        assertEquals("2", client.getEventTypeUsageNumDocuments("acme", KEY, "orders", null, null));

        client.hideFields("acme", KEY, "orders", List.of(new HiddenField("total"), new HiddenField("id")));
        client.unhideField("acme", KEY, "orders", "id");
        // Hiding both fields and then unhiding "id" leaves only "total" hidden.
        assertEquals(List.of(new HiddenField("total")), client.listHiddenFields("acme", KEY, "orders"));
        client.unhideFields("acme", KEY, "orders", List.of("total"));
        assertEquals(List.of(), client.listHiddenFields("acme", KEY, "orders"));

        client.deleteEventType("acme", KEY, "orders").get();
        // Once the event type is deleted, getEventType returns null instead of throwing.
        assertNull(client.getEventType("acme", KEY, "orders"));
    }

    @Test
    void aWrongAccessKeyIsRefused() {
        // The key differs from the one the stub was started with, so even ping is refused with 401
        // and code "NotAuthorized.Account".
        RestException refused = assertThrows(RestException.class, () -> client.ping("acme", "other-key"));
        assertEquals(401, refused.getStatusCode());
        assertEquals("NotAuthorized.Account", refused.getCode());
    }
}
