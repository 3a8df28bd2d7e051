/*
 * Checks that a server is reachable by sending an asynchronous GET for the _ping path through the
 * inherited request factory and waiting briefly for the result. The constructors pass their
 * arguments straight to the shared async client base class.
 */
package com.appdynamics.analytics.client.common;

import com.appdynamics.analytics.client.common.util.MetricsConfig;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;

public class DropwizardAsyncClient extends AbstractAsyncAnalyticsHttpClient implements PingableClient {
  protected DropwizardAsyncClient(ObjectMapper objectMapper,
      AbstractAsyncAnalyticsHttpClient.Builder builder, URI uri, MetricsConfig metricsConfig) {
    super(builder, objectMapper, uri, metricsConfig);
  }

  protected DropwizardAsyncClient(ObjectMapper objectMapper,
      AbstractAsyncAnalyticsHttpClient.Builder builder, URI uri) {
    super(builder, objectMapper, uri);
  }

  protected DropwizardAsyncClient(ObjectMapper objectMapper, CloseableHttpAsyncClient client, URI uri) {
    super(objectMapper, client, uri);
  }

  /**
   *
   * @throws RuntimeException if the ping fails
   */
  @Override
  public void ping() {
    // Only a 200 status is expected, and the Accept header asks for a plain-text body.
    HttpRequestBuilder builder = getRequestFactory().get()
        .setPath("_ping")
        .setHeader("Accept", "text/plain")
        .expecting(200);

    // The null argument and Void.class ask for no decoded result, so only whether the future
    // completes or fails matters here.
    Future<Void> voidFuture =
        submitAsync(builder, null, Void.class);
    try {
      // Waits at most 100 milliseconds, so a slower reply counts as a failed ping; a timeout, an
      // interrupt or a failed request is rethrown as a RuntimeException with the cause attached.
      voidFuture.get(100, TimeUnit.MILLISECONDS);
    } catch (InterruptedException | ExecutionException | TimeoutException ex) {
      throw new RuntimeException("Failed to ping async client", ex);
    }
  }
}
