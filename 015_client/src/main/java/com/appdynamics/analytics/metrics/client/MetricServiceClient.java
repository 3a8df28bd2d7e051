package com.appdynamics.analytics.metrics.client;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.client.common.Response;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricValidationResponse;

import java.util.List;

/**
 * A client for communicating with metrics service
 */
public interface MetricServiceClient extends PingableClient {

    /**
     * Create metric configurations.
     *
     * @param principalName the auth principal name
     * @param principalKey the auth principal key
     * @param metricConfigurations a list of metric configurations to be saved
     */
    Response<Void> createMetricConfigurations(final String principalName, final String principalKey,
                                              final List<MetricConfiguration> metricConfigurations);

    /**
     * Deletes the given metric configurations.
     */
    Response<Void> deleteMetricConfigurations(final String principalName, final String principalKey,
                                              final List<MetricIdentifier> metricIds);

    /**
     * Deletes the given metric configurations with the force flag set.
     */
    Response<Void> forceDeleteMetricConfigurations(final String principalName, final String principalKey,
                                                   final List<MetricIdentifier> metricIds);


    /**
     * Searches the metrics of the named account with the given request as the body. The
     * implementation rejects a blank principal name, principal key or account name with
     * IllegalArgumentException. It rejects a null request with NullPointerException. Both happen
     * before any request is sent. A successful call is expected to answer with status 200 and a
     * MetricSearchResponse body.
     */
    Response<MetricSearchResponse> searchMetrics(final String principalName, final String principalKey,
                                                 final String accountName,
                                                 final MetricSearchRequest searchRequest);

    /**
     * @return the metric validation response
     */
    Response<MetricValidationResponse> validateMetricQuery(final String principalName, final String principalKey,
                                                           final String accountName,
                                                           final MetricValidationRequest request);

}
