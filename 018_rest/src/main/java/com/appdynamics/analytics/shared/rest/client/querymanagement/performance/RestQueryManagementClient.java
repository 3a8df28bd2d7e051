/*
 * Sends one kind of request to the query management service: a POST to /v1/querymanagement/cancel
 * that asks for the long-running queries of one cluster to be handled, optionally in debug mode.
 * Instances come from builder(), which sets that base path and a Joda-aware JSON mapper.
 * handleLongRunningQueries then builds the request from the inherited request factory.
 */
package com.appdynamics.analytics.shared.rest.client.querymanagement.performance;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.shared.rest.client.querymanagement.QueryManagementClientConstants;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * REST client for cancelling long running queries.
 *
 */
public class RestQueryManagementClient extends DropwizardClient {

    /**
     * Formats to "/v1/querymanagement/cancel". The path already ends in cancel, so the request
     * appends no further path segment.
     */
    private static final String BASE_URI = String.format("/%s/%s",
                                                         "v1",
                                                         "querymanagement/cancel");
    /**
     * Jackson mapper with the Joda module registered, so Joda-Time types can be read and written.
     * builder() hands it to every instance it makes.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper().registerModule(new JodaModule());

    public RestQueryManagementClient(final ObjectMapper mapper,
                                     final CloseableHttpClient httpClient,
                                     final URI baseURI) {
        super(mapper, httpClient, baseURI);
    }

    public static AbstractAnalyticsClient.Builder<RestQueryManagementClient> builder(final String scheme,
                                                                                     final String hostName,
                                                                                     final int port) {
        return AbstractAnalyticsClient.builder(RestQueryManagementClient.class, scheme, hostName, port)
                                      .basePath(BASE_URI).mapper(JSON_MAPPER);
    }

    /**
     * accessKey and clusterName must both be non-blank, or Preconditions throws
     * IllegalArgumentException before any request is built; debug goes out as the text "true" or
     * "false".
     */
    public void handleLongRunningQueries(final String accessKey, final String clusterName, final boolean debug) {
        Preconditions.checkArgument(StringUtils.isNotBlank(accessKey));
        Preconditions.checkArgument(StringUtils.isNotBlank(clusterName));
        try {
            // The raw response is closed at once and no body is read; the Authorization header is
            // derived from the access key by buildSystemAuthzHeader.
            getRequestFactory().post()
                               .addHeader("Authorization", buildSystemAuthzHeader(accessKey))
                               .addQueryParam(QueryManagementClientConstants.CLUSTER, clusterName)
                               .addQueryParam(QueryManagementClientConstants.DEBUG, String.valueOf(debug))
                               .executeAndReturnRawResponse()
                               .close();
        } catch (IOException e) {
            // An IOException, such as one thrown when the response is closed, is rethrown wrapped
            // in ClientException.
            throw new ClientException(e);
        }
    }
}
