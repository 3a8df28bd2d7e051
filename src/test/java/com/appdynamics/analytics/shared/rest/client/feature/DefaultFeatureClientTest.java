/*
 * Sets feature flags on the stub for one account and reads them back through the feature client.
 * Each typed getter returns the stored value when there is one, and the caller's default when the
 * flag has no value of that type or is unknown.
 */
package com.appdynamics.analytics.shared.rest.client.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.shared.rest.dto.feature.FeatureDto;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class DefaultFeatureClientTest {
    private static final String KEY = "key-1";

    @Test
    void aSetValueOrTheCallersDefault() throws Exception {
        try (EventsServiceStub service = new EventsServiceStub(0, KEY)) {
            // Flags are written straight into the stub, so reading them depends only on the
            // client.
            service.setFeature("acme", new FeatureDto().setName("maxFields").setIntValue(300));
            service.setFeature("acme", new FeatureDto().setName("slm").setBooleanValue(true));
            FeatureClient features = DefaultFeatureClient.builder("http", "localhost", service.getPort()).build();

            // The stored 300 wins over the default of 100.
            assertEquals(300, features.getIntFeature("acme", KEY, "maxFields", 100));
            assertTrue(features.getBooleanFeature("acme", KEY, "slm", false));
            // the flag has no string value, and an unknown flag is a 404: both give the default
            assertEquals("none", features.getStringFeature("acme", KEY, "maxFields", "none"));
            assertEquals(List.of("a"), features.getStringListFeature("acme", KEY, "unknown", List.of("a")));
        }
    }
}
