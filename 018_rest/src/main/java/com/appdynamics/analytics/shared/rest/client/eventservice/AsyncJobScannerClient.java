/*
 * Wraps the async job scanner's admin endpoint: the builder checks scheme and host and sets the
 * versioned base path, and markDeadJobs sends an authorized POST that is expected to return 204
 * with no body.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.PingableClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.net.URI;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Simple client to call end points exposed by AsyncJobScanner
 */
public class AsyncJobScannerClient extends DropwizardClient implements PingableClient {
    public static final String CURRENT_REST_VERSION = "v1";
    /**
     * Evaluates to /v1/admin; changing CURRENT_REST_VERSION moves every request path with it.
     */
    public static final String BASE_URI = "/" + CURRENT_REST_VERSION + "/admin";
    public AsyncJobScannerClient(final ObjectMapper mapper,
                            final CloseableHttpClient client,
                            final URI baseUri) {
        super(mapper, client, baseUri);
    }

    public static AbstractAnalyticsClient.Builder<AsyncJobScannerClient> builder(String scheme,
                                                                            String host,
                                                                            int port) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(scheme));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(host));
        // Resolves to the inherited four-argument static builder that takes the class, not to this
        // three-argument method, so there is no recursion; unlike the business outcome builder, no
        // mapper is set here.
        return AsyncJobScannerClient.builder(AsyncJobScannerClient.class, scheme, host, port)
                .basePath(BASE_URI);
    }

    public void markDeadJobs(String principalName, String principalKey) {
        // isNullOrEmpty lets whitespace-only credentials through, unlike the blank checks in the
        // business outcome client.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalName));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(principalKey));
        // Sends a POST with no body to /v1/admin/markDeadJobs.
        getRequestFactory().post()
                .appendPath("markDeadJobs")
                .addHeader("Authorization",
                        buildStandardAuthHeader(principalName, principalKey))
                .expecting(204)
                .executeExpectingNoContent();
    }
}
