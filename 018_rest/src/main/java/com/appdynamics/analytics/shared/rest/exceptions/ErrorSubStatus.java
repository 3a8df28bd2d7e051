package com.appdynamics.analytics.shared.rest.exceptions;

/**
 * Common Error sub status code interface to provide granular error status information.
 */
public interface ErrorSubStatus {

    /**
     * Returns a finer-grained code that goes with an error status, such as "Invalid.Query".
     */
    String getSubStatusCode();
}
