/*
 * Sends metric-configuration, search and validation calls to the metrics service as asynchronous
 * JSON POST requests under a versioned base path. Each public operation checks its arguments, then
 * builds a POST with the request factory. That request carries an Authorization header made from
 * the principal name and key, a JSON body and the status code the call expects. The request goes
 * through submitAsync, and its result is wrapped in an AsyncResponse. Clients can only be created
 * through the nested builder, which supplies the shared ObjectMapper and the base URI.
 */
package com.appdynamics.analytics.metrics.client;

import com.appdynamics.analytics.client.common.AbstractAsyncAnalyticsHttpClient;
import com.appdynamics.analytics.client.common.AsyncResponse;
import com.appdynamics.analytics.client.common.DropwizardAsyncClient;
import com.appdynamics.analytics.client.common.GenericHttpRequestBuilder;
import com.appdynamics.analytics.client.common.HttpEntityEnclosingRequestBuilder;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.client.common.util.MetricsConfig;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationResponse;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Client for the metrics service.
 */
public class AsyncRestMetricServiceClient extends DropwizardAsyncClient implements MetricServiceClient {

    /**
     * Path prefix that buildInternal hands to buildBaseUri, the only place in this class where a
     * client's base URI is formed.
     */
    private static final String BASE_URI = "/v1";

    /**
     * Change the mapper config to allow unknown enum values for deserialization
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true)
        .registerModule(new JavaTimeModule());

    /**
     * Private, so the only way to create an instance is MetricServiceClientBuilder.buildInternal,
     * which passes itself as the builder argument.
     */
    private AsyncRestMetricServiceClient(final ObjectMapper mapper,
                                         final AbstractAsyncAnalyticsHttpClient.Builder builder, final URI baseUri,
                                         final MetricsConfig metricsConfig) {
        super(mapper, builder, baseUri, metricsConfig);
    }

    /**
     * Builder without a MetricsConfig; buildInternal later passes along whatever metricsConfig the
     * base builder holds.
     */
    public static MetricServiceClientBuilder builder(String protocol, String endpoint, int port) {
        return new MetricServiceClientBuilder(protocol, endpoint, port);
    }

    /**
     * Same as the three-argument builder, but forwards the given MetricsConfig to the base
     * builder.
     */
    public static MetricServiceClientBuilder builder(String protocol, String endpoint, int port,
                                                     MetricsConfig metricsConfig) {
        return new MetricServiceClientBuilder(protocol, endpoint, port, metricsConfig);
    }

    @Override
    public Response<Void> createMetricConfigurations(final String principalName, final String principalKey,
                                                     final List<MetricConfiguration> metricConfigurations) {
        // The blank checks and the empty-list check throw IllegalArgumentException before any
        // request is built. For example, an empty list fails with "metricConfigurations can't be
        // empty" and sends nothing.
        checkPrincipalNameIsNotBlank(principalName);
        checkPrincipalKeyIsNotBlank(principalKey);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(metricConfigurations),
                "metricConfigurations can't be empty");

        // Posts the whole list as one JSON body to metric-configs and declares 200 as the expected
        // status.
        GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory()
                .post()
                .appendPath("metric-configs")
                .addHeader("Authorization", buildStandardAuthHeader(principalName, principalKey))
                .setRequestEntity(metricConfigurations, true).expecting(200);

        // Void is the result type, so the returned Response carries no payload for this call.
        return new AsyncResponse<>(submitAsync(httpRequestBuilder, null, Void.class));

    }

    @Override
    public Response<Void> deleteMetricConfigurations(final String principalName, final String principalKey,
                                                     final List<MetricIdentifier> metricIds) {
        checkPrincipalNameIsNotBlank(principalName);
        checkPrincipalKeyIsNotBlank(principalKey);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(metricIds),
                "metricIds can't be empty");

        // Deletion is sent as a POST to the metric-configs/delete sub-path rather than as an HTTP
        // DELETE, and it expects 204 where create expects 200.
        final GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory()
                .post()
                .appendPath("metric-configs","delete")
                .addHeader("Authorization", buildStandardAuthHeader(principalName, principalKey))
                .setRequestEntity(metricIds, true).expecting(204);
        return new AsyncResponse<>(submitAsync(httpRequestBuilder, null, Void.class));
    }

    @Override public Response<Void> forceDeleteMetricConfigurations(final String principalName,
                                                                   final String principalKey,
                                                                   final List<MetricIdentifier> metricIds) {
        checkPrincipalNameIsNotBlank(principalName);
        checkPrincipalKeyIsNotBlank(principalKey);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(metricIds),
            "metricIds can't be empty");

        // Builds the same request as deleteMetricConfigurations; the only difference is the added
        // force=true query parameter.
        final GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory()
            .post()
            .appendPath("metric-configs","delete")
            .addQueryParam("force", "true")
            .addHeader("Authorization", buildStandardAuthHeader(principalName, principalKey))
            .setRequestEntity(metricIds, true).expecting(204);
        return new AsyncResponse<>(submitAsync(httpRequestBuilder, null, Void.class));

    }



    @Override
    public Response<MetricSearchResponse> searchMetrics(final String principalName, final String principalKey,
                                                        final String accountName,
                                                        final MetricSearchRequest searchRequest) {
        checkPrincipalNameIsNotBlank(principalName);
        checkPrincipalKeyIsNotBlank(principalKey);
        // accountName becomes a path segment, giving accounts/{accountName}/metrics/search. A
        // null, empty or whitespace-only name is rejected here.
        Preconditions.checkArgument(StringUtils.isNotBlank(accountName), "accountName can't be blank");
        Preconditions.checkNotNull(searchRequest, "searchRequest can't be null");

        // The search request object is the JSON body, and the expected 200 response is read as a
        // MetricSearchResponse.
        final GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory()
                .post()
                .appendPath("accounts", accountName, "metrics", "search")
                .addHeader("Authorization", buildStandardAuthHeader(principalName, principalKey))
                .setRequestEntity(searchRequest, true).expecting(200);
        return new AsyncResponse<>(submitAsync(httpRequestBuilder, null, MetricSearchResponse.class));

    }

    @Override public Response<MetricValidationResponse> validateMetricQuery(final String principalName,
                                                                            final String principalKey,
                                                                            final String accountName,
                                                                            final MetricValidationRequest metricValidationRequest) {

        // Uses the same account-scoped path shape as searchMetrics, ending in validate instead of
        // search. The response is read as a MetricValidationResponse.
        final GenericHttpRequestBuilder httpRequestBuilder = getRequestFactory()
            .post()
            .appendPath("accounts", accountName, "metrics", "validate")
            .addHeader("Authorization", buildStandardAuthHeader(principalName, principalKey))
            .setRequestEntity(metricValidationRequest, true).expecting(200);
        return new AsyncResponse<>(submitAsync(httpRequestBuilder, null, MetricValidationResponse.class));

    }

    /**
     * Both constructors are private, so callers get a builder only through the static builder
     * methods of the outer class.
     */
    public static final class MetricServiceClientBuilder
        extends AbstractAsyncAnalyticsHttpClient.Builder<AsyncRestMetricServiceClient> {

        private MetricServiceClientBuilder(final String protocol, final String endpoint, final int port) {
            super(protocol, endpoint, port);
        }

        private MetricServiceClientBuilder(final String protocol, final String endpoint, final int port,
                                           final MetricsConfig metricsConfig) {
            super(protocol, endpoint, port, metricsConfig);
        }

        @Override
        protected AsyncRestMetricServiceClient buildInternal() {
            // Every client built here shares the static JSON_MAPPER, which maps unknown enum
            // values to their default and supports java.time types. Its base URI is derived from
            // BASE_URI.
            return new AsyncRestMetricServiceClient(JSON_MAPPER, this, buildBaseUri(BASE_URI), metricsConfig);
        }
    }

    /**
     * StringUtils.isNotBlank rejects null, empty and whitespace-only names. The failure surfaces
     * as an IllegalArgumentException carrying this message.
     */
    private void checkPrincipalNameIsNotBlank(final String principalName) {
        Preconditions.checkArgument(StringUtils.isNotBlank(principalName), "principalName can't be blank");
    }

    /**
     * Same rule as the name check, applied to the key that goes into the Authorization header.
     */
    private void checkPrincipalKeyIsNotBlank(final String principalKey) {
        Preconditions.checkArgument(StringUtils.isNotBlank(principalKey), "principalKey can't be blank");
    }
}
