package com.appdynamics.analytics.client.common;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;

/**
 * Lombok data class for containing an instance of
 * {@link org.apache.http.impl.nio.client.CloseableHttpAsyncClient} and
 * {@link AdvancedNHttpClientConnectionManager} for the same client.
 */
@Data
@AllArgsConstructor
public class HttpClientAndConnectionManager {
  /**
   * Both fields are final, so a client and the manager reporting its pool stay paired for the
   * object's lifetime.
   */
  private final CloseableHttpAsyncClient httpClient;
  private final AdvancedNHttpClientConnectionManager connectionManager;
}
