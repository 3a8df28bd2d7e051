package com.appdynamics.analytics.framework.adql;

/**
 * Used to throw exceptions when a disabled feature is accessed.
 */
public class ADQLDisabledFeatureException extends ADQLException {
    /**
     * Extends ADQLException directly, so catching ADQLClientException does not catch it.
     */
    public ADQLDisabledFeatureException(String message) {
        super(message);
    }
}
