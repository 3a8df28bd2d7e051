/*
 * Static helpers that build the error and success forms of MetricValidationResponse, giving
 * callers outside the package their only route to those constructors. The private constructor
 * keeps the class from being instantiated.
 */
package com.appdynamics.analytics.metrics.api.dto;

public class MetricValidationResponseFactory {
    private MetricValidationResponseFactory() {
    }

    public static MetricValidationResponse customErrorMessage(String errorMessage) {
        return new MetricValidationResponse(errorMessage);
    }

    /**
     * For example, "percentile" gives "[percentile] is not supported for analytics metric
     * queries".
     */
    public static MetricValidationResponse unsupportedFunction(String functionName) {
        return new MetricValidationResponse(String.format("[%s] is not supported for analytics metric queries",
                functionName));
    }

    public static MetricValidationResponse genericError() {
        return new MetricValidationResponse("Invalid analytics metric query");
    }

    /**
     * The only helper that produces a valid response.
     */
    public static MetricValidationResponse success(MetricValidationResponse.MetricTimeRollupType metricTimeRollupType,
                                                        String transformedQuery) {
        return new MetricValidationResponse(metricTimeRollupType, transformedQuery);
    }
}
