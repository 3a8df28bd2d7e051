/*
 * Issues administrative calls against the event service under /v1/admin, covering index rollover,
 * rollover and compaction candidates, forced compaction and marking dead jobs. Each method checks
 * its arguments with Guava Preconditions before any request is built. A bad value therefore fails
 * locally with IllegalArgumentException or NullPointerException and sends nothing. Rollover
 * authorizes with the system header from an API key, while the other calls use the standard
 * account-plus-key header. Each request states the single status code it accepts.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.shared.rest.dto.compaction.ClusterAndIndices;
import com.appdynamics.analytics.shared.rest.dto.compaction.IndexCompactionParameters;
import com.appdynamics.analytics.shared.rest.dto.rollover.IndexRetrievalStrategy;
import com.appdynamics.analytics.shared.rest.dto.rollover.RolloverRequest;
import com.appdynamics.analytics.shared.rest.dto.rollover.RolloverResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultEventServiceAdminClient extends DropwizardClient implements EventServiceAdminClient {
  private static final Logger log = LoggerFactory.getLogger(DefaultEventServiceAdminClient.class);

  public static final String CURRENT_REST_VERSION = "v1";
  /**
   * Evaluates to "/v1/admin"; the public constants let other code build matching paths.
   */
  public static final String ADMIN_BASE_URI = '/' + CURRENT_REST_VERSION + "/admin";
  public static final String INDICES_TO_COMPACT = "indicesToCompact";
  public static final String INDEX_COMPACTION = "indexcompaction";

  public DefaultEventServiceAdminClient(ObjectMapper objectMapper, CloseableHttpClient httpClient, URI baseUri) {
    super(objectMapper, httpClient, baseUri);
  }

  public static AbstractAnalyticsClient.Builder<DefaultEventServiceAdminClient> builder(String scheme, String host, int port) {
    // Scheme and host must be non-empty, so a misconfigured builder fails here rather than on
    // first use.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(scheme));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(host));

    return builder(DefaultEventServiceAdminClient.class, scheme, host, port)
        .basePath(ADMIN_BASE_URI);
  }

  /**
   * All four arguments are mandatory; the request goes to
   * cluster/{clusterName}/index/{index}/rollover beneath the admin base.
   */
  @Override
  public RolloverResponse rolloverIndex(String apiKey, String clusterName, String index, RolloverRequest rolloverRequest) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(apiKey));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(clusterName));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(index));
    Preconditions.checkArgument(rolloverRequest != null);

    return getRequestFactory()
        .post()
        .appendPath("cluster", clusterName, "index", index, "rollover")
        .addHeader(HttpHeaders.AUTHORIZATION, buildSystemAuthzHeader(apiKey))
        .setRequestEntity(rolloverRequest)
        .expecting(HttpStatus.SC_OK)
        .execute(RolloverResponse.class);
  }

  /**
   * The strategy travels as its enum constant name in the "strategy" query parameter.
   */
  @Override
  public List<String> getIndicesToRoll(String accountName, String accessKey, String clusterName, IndexRetrievalStrategy strategy) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountName));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accessKey));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(clusterName));
    Preconditions.checkNotNull(strategy);

    // The anonymous TypeReference keeps the List<String> element type, which a plain class literal
    // would lose to erasure.
    return getRequestFactory()
        .get()
        .appendPath("cluster", clusterName, "indicesToRoll")
        .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
        .addQueryParam("strategy", strategy.name())
        .expecting(HttpStatus.SC_OK)
        .execute(new TypeReference<List<String>>(){});
  }

  /**
   * Only the account name and access key are validated here; the cluster name goes straight into
   * the path cluster/{clusterName}/indicesToCompact.
   */
  @Override
  public ClusterAndIndices getEligibleIndexCompactionIndices(String accountName, String accessKey, String clusterName) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountName));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accessKey));

    return getRequestFactory()
        .get()
        .appendPath("cluster", clusterName, INDICES_TO_COMPACT)
        .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
        .expecting(HttpStatus.SC_OK)
        .execute(new TypeReference<ClusterAndIndices>(){});
  }

  /**
   * Unlike rollover, the cluster and index travel in the JSON body, not in the path, and success
   * is a 204 with no body.
   */
  @Override
  public void forceCompaction(String accountName, String accessKey, String clusterName, String index) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountName));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accessKey));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(clusterName));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(index));

    IndexCompactionParameters indexCompactionParameters = new IndexCompactionParameters(index, clusterName);
    getRequestFactory()
        .post()
        .appendPath(INDEX_COMPACTION)
        .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
        .setRequestEntity(indexCompactionParameters)
        .expecting(HttpStatus.SC_NO_CONTENT)
        .executeExpectingNoContent();
  }

  /**
   * Sends a bodyless POST to markDeadJobs and accepts only status 200; nothing is returned to the
   * caller.
   */
  @Override
  public void markDeadJobs(String accountName, String accessKey) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountName));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accessKey));

    getRequestFactory()
        .post()
        .appendPath("markDeadJobs")
        .addHeader(HttpHeaders.AUTHORIZATION, buildStandardAuthHeader(accountName, accessKey))
        .expecting(HttpStatus.SC_OK)
        .executeExpectingNoContent();
  }
}
