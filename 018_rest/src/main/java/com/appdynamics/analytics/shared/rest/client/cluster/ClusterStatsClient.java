/*
 * Reads per-cluster statistics from a versioned REST endpoint. The static builder fixes the base
 * path to /v1/clusters, and getClusterStats appends the cluster name and the stats segment beneath
 * it. The caller's account name and access key are sent as a standard authorization header. The
 * response body is deserialized into a ClusterStatsResponse.
 */
package com.appdynamics.analytics.shared.rest.client.cluster;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.shared.rest.dto.cluster.ClusterStatsResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterStatsClient extends DropwizardClient implements PingableClient {
  private static final Logger log = LoggerFactory.getLogger(ClusterStatsClient.class);

  private static final String CURRENT_REST_VERSION = "v1";
  private static final String CLUSTERS_PATH = "clusters";
  private static final String STATS_PATH = "stats";
  /**
   * Evaluates to "/v1/clusters"; every request path built by this client starts here.
   */
  private static final String BASE_URI = "/" + CURRENT_REST_VERSION + '/' + CLUSTERS_PATH;

  protected ClusterStatsClient(ObjectMapper mapper, CloseableHttpClient httpClient, URI baseUri) {
    super(mapper, httpClient, baseUri);
  }

  /**
   * Returns a builder rather than an instance so that the caller supplies scheme, host and port
   * while the base path stays fixed.
   */
  public static AbstractAnalyticsClient.Builder<ClusterStatsClient> builder(String scheme, String host, int port) {
    return AbstractAnalyticsClient.builder(ClusterStatsClient.class, scheme, host, port)
        .basePath(BASE_URI);
  }

  /**
   * Only a 200 response counts as success, so for cluster "prod" the GET resolves beneath the base
   * path to the prod/stats segments.
   */
  public ClusterStatsResponse getClusterStats(String accountName, String accessKey, String clusterName) {
    return getRequestFactory()
        .get()
        .appendPath(clusterName)
        .appendPath(STATS_PATH)
        .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
        .expecting(HttpStatus.SC_OK)
        .execute(ClusterStatsResponse.class);
  }

}
