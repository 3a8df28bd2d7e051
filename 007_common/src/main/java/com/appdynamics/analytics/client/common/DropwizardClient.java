/*
 * Blocking client with a liveness check: ping sends GET /_ping and fails unless the status is 200.
 */
package com.appdynamics.analytics.client.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Blocking client of a service that answers GET /_ping.
 */
public class DropwizardClient extends AbstractAnalyticsClient implements PingableClient {

    /**
     * Protected, but AbstractAnalyticsClient.Builder reaches it by reflection.
     */
    protected DropwizardClient(ObjectMapper mapper, CloseableHttpClient client, URI baseUri) {
        super(mapper, client, baseUri);
    }

    @Override
    public void ping() {
        // setPath replaces the base path, so the ping goes to /_ping at the host root whatever
        // base path the client has.
        getRequestFactory().get()
                .setPath("_ping")
                .setHeader("Accept", "text/plain")
                .expecting(200)
                .executeExpectingNoContent();
    }
}
