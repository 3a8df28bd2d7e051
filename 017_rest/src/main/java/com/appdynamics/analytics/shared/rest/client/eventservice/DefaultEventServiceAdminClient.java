/*
 * Sends admin HTTP calls to an event service: rolling over an index, listing indices to roll or to
 * compact, forcing one index's compaction and marking dead jobs. Each method first checks its
 * arguments with Guava preconditions, so a null or empty argument throws before any request is
 * built. It then chains a request from the inherited request factory, adds an Authorization
 * header, declares the one status code it accepts and executes. rolloverIndex builds that header
 * from an ops access key, and the other methods build it from a principal name and key.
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
import java.util.Collection;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultEventServiceAdminClient extends DropwizardClient implements EventServiceAdminClient {

    private static final Logger log = LoggerFactory.getLogger(DefaultEventServiceAdminClient.class);

    public static final String CURRENT_REST_VERSION = "v1";
    /**
     * Evaluates to "/v1/admin". builder sets it as the base path, so every path appended below is
     * resolved under it.
     */
    public static final String ADMIN_BASE_URI = "/" + CURRENT_REST_VERSION + "/admin";

    public static final String INDICES_TO_COMPACT = "indicesToCompact";
    public static final String INDEX_COMPACTION = "indexcompaction";

    public DefaultEventServiceAdminClient(final ObjectMapper mapper, final CloseableHttpClient client, final URI baseUri) {
        super(mapper, client, baseUri);
    }

    /**
     * Null or empty scheme or host throws IllegalArgumentException, but port is passed through
     * unchecked.
     */
    public static AbstractAnalyticsClient.Builder<DefaultEventServiceAdminClient> builder(String scheme, String host, int port) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(scheme));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(host));
        return builder(DefaultEventServiceAdminClient.class, scheme, host, port).basePath(ADMIN_BASE_URI);
    }

    /**
     * Posts the request body to cluster/{clusterName}/index/{indexName}/rollover, so cluster "c1"
     * and index "i1" give "/v1/admin/cluster/c1/index/i1/rollover". Only a 200 is accepted, and
     * its body is read as a RolloverResponse.
     */
    @Override
    public RolloverResponse rolloverIndex(String opsAccessKey, String clusterName, String indexName, RolloverRequest rolloverRequest) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(opsAccessKey));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(clusterName));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(indexName));
        Preconditions.checkArgument(rolloverRequest != null);
        return getRequestFactory()
                .post()
                .appendPath("cluster", clusterName, "index", indexName, "rollover")
                .addHeader("Authorization", buildSystemAuthzHeader(opsAccessKey))
                .setRequestEntity(rolloverRequest)
                .expecting(200)
                .execute(RolloverResponse.class);
    }

    /**
     * The strategy goes out as its enum constant name in the "strategy" query parameter. The
     * anonymous TypeReference keeps the List<String> element type for deserialization, which a
     * plain class literal would lose.
     */
    @Override
    public List<String> getIndicesToRoll(String principalName, String principalKey, String clusterName, IndexRetrievalStrategy strategy) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalName));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalKey));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(clusterName));
        Preconditions.checkNotNull(strategy);

        return getRequestFactory()
                .get()
                .appendPath("cluster", clusterName, "indicesToRoll")
                .addHeader("Authorization", buildStandardAuthHeader(principalName, principalKey))
                .addQueryParam("strategy", strategy.name())
                .expecting(200)
                .execute(new TypeReference<List<String>>(){});
    }

    /**
     * Takes no cluster argument and reads the indicesToCompact reply as a list of
     * ClusterAndIndices, which is returned through the Collection type.
     */
    @Override
    public Collection<ClusterAndIndices> getEligibleIndexCompactionIndices(final String principalName,
                                                                           final String principalKey) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalName));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalKey));
        return getRequestFactory()
                .get()
                .appendPath(INDICES_TO_COMPACT)
                .addHeader("Authorization", buildStandardAuthHeader(principalName, principalKey))
                .expecting(200)
                .execute(new TypeReference<List<ClusterAndIndices>>(){});
    }

    @Override
    public void forceCompaction(final String principalName,
                                final String principalKey,
                                final String clusterName,
                                final String index) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalName));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalKey));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(clusterName));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(index));
        // The constructor takes index first and clusterName second, the reverse of this method's
        // parameter order.
        final IndexCompactionParameters indexCompactionParameters = new IndexCompactionParameters(index, clusterName);
        // Only a 204 is accepted, and no response body is read.
        getRequestFactory()
                .post()
                .appendPath(INDEX_COMPACTION)
                .addHeader("Authorization", buildStandardAuthHeader(principalName, principalKey))
                .setRequestEntity(indexCompactionParameters)
                .expecting(204)
                .executeExpectingNoContent();
    }

    /**
     * Sends a POST with no request entity, only the path and the auth header.
     */
    @Override
    public void markDeadJobs(final String principalName,
                             final String principalKey) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalName));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalKey));
        getRequestFactory()
                .post()
                .appendPath("markDeadJobs")
                .addHeader("Authorization", buildStandardAuthHeader(principalName, principalKey))
                .expecting(200)
                .executeExpectingNoContent();
    }
}
