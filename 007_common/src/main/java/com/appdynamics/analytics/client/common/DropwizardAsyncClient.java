/*
 * Async client whose ping sends GET _ping with Accept text/plain, expecting status 200, and blocks
 * for at most 100 ms waiting for the response.
 */
package com.appdynamics.analytics.client.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DropwizardAsyncClient extends AbstractAsyncAnalyticsHttpClient implements PingableClient {

    protected DropwizardAsyncClient(ObjectMapper mapper,
                                 AbstractAsyncAnalyticsHttpClient.Builder clientBuilder, URI baseUri) {
        super(clientBuilder, mapper, baseUri);
    }

    @Override
    public void ping() {
        HttpRequestBuilder builder = this
                .getRequestFactory()
                .get()
                .setPath("_ping")
                .setHeader("Accept", "text/plain")
                .expecting(200);
        // There is no callback; Void.class means no response body is mapped.
        Future<Void> voidFuture = submitAsync(builder, null, Void.class);
        try {
            // Interruption, a failed request or a wait past 100 ms is each rethrown as a
            // RuntimeException.
            voidFuture.get(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new RuntimeException("Failed to ping async client", e);
        }
    }

}
