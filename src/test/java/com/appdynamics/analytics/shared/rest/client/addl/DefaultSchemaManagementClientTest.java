/*
 * Takes event schemas through their whole lifecycle against a local events service stub: two
 * schemas are created, their names are listed, one is updated by a change set and read back, and
 * then it is deleted, after which reading it must fail with 404. The same account and key go into
 * every call, and the key is the one the stub was started with.
 */
package com.appdynamics.analytics.shared.rest.client.addl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.EventSchemaChangeSet;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class DefaultSchemaManagementClientTest {
    private static final String KEY = "key-1";
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void createReadListUpdateAndDeleteASchema() throws Exception {
        try (EventsServiceStub service = new EventsServiceStub(0, KEY)) {
            SchemaManagementClient schemas = DefaultSchemaManagementClient.builder("http", "localhost", service.getPort()).build();
            schemas.createEventSchema("acme", KEY, "orders", "{\"schema\":{\"id\":\"string\",\"total\":\"float\"}}").get();
            schemas.createEventSchema("acme", KEY, "carts", "{\"schema\":{\"id\":\"string\"}}").get();
            // Names come back as a JSON array; carts comes before orders here although orders was
            // created first.
            assertEquals("[\"carts\",\"orders\"]", schemas.getEventSchemaNames("acme", KEY));

            EventSchemaChangeSet change = new EventSchemaChangeSet();
            change.addField("region", EventFieldType.STRING);
            change.renameField("total", "amount");
            change.deleteField("id");
            // The change set adds region, renames total to amount and drops id, so the schema read
            // back holds only amount and region, plus eventType; comparing parsed trees ignores
            // key order.
            schemas.updateEventSchema("acme", KEY, "orders", change.serializeToString());
            assertEquals(JSON.readTree("{\"schema\":{\"amount\":\"float\",\"region\":\"string\"},\"eventType\":\"orders\"}"),
                    JSON.readTree(schemas.getEventSchema("acme", KEY, "orders")));

            schemas.deleteEventSchema("acme", KEY, "orders").get();
            // Reading a deleted schema raises RestException, which carries both the HTTP status
            // and the service's error code.
            RestException missing = assertThrows(RestException.class, () -> schemas.getEventSchema("acme", KEY, "orders"));
            assertEquals(404, missing.getStatusCode());
            assertEquals("Missing.EventType", missing.getCode());
        }
    }
}
