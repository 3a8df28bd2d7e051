/*
 * Drives the API key client against a local events-service stub through one key's whole life: add
 * it, change its description and status, list it, delete it, then delete it again. After the add,
 * the key is addressed by the suffix "abcd", the last four characters of the key value, and every
 * later call and check uses that suffix.
 */
package com.appdynamics.analytics.shared.rest.client.auth.apikey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiKeyInfo;
import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiType;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class DefaultApiKeyStoreClientTest {
    private static final String KEY = "key-1";

    @Test
    void addListDescribeDisableAndDeleteAKey() throws Exception {
        // The stub starts on port 0 and the client is built from service.getPort(), so the test
        // uses whatever port the stub reports. The try-with-resources block closes the stub at the
        // end.
        try (EventsServiceStub service = new EventsServiceStub(0, KEY)) {
            ApiKeyStoreClient keys = DefaultApiKeyStoreClient.builder("http", "localhost", service.getPort()).build();
            keys.addKey("acme", KEY, new ApiKeyInfo().setApiKey("0123456789abcd").setDescription("ingest")
                    .setEnabled(true).setApiTypes(Set.of(ApiType.PUBLISH)));
            keys.updateKeyDescription("acme", KEY, "abcd", "ingest of orders");
            // Passing false disables the key, and the listing below checks that this took effect.
            keys.updateKeyStatus("acme", KEY, "abcd", false);

            List<ApiKeyInfo> listed = keys.getApiKeyConfigurations("acme", KEY);
            assertEquals(1, listed.size());
            assertEquals("abcd", listed.get(0).getApiKeySuffix());
            assertEquals("ingest of orders", listed.get(0).getDescription());
            assertFalse(listed.get(0).isEnabled());

            // After the delete the listing is empty, and a second delete of the same suffix fails
            // with status 404 instead of passing silently.
            keys.deleteKey("acme", KEY, "abcd");
            assertEquals(List.of(), keys.getApiKeyConfigurations("acme", KEY));
            assertEquals(404, assertThrows(RestException.class, () -> keys.deleteKey("acme", KEY, "abcd")).getStatusCode());
        }
    }
}
