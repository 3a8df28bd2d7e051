package com.appdynamics.analytics.framework.adql;

/**
 * Subclass of ADQLClientException used to throw exceptions when
 * unsupported operations are requested.
 */
public class ADQLUnsupportedOperationException extends ADQLClientException {
    /**
     * Separate from java.lang.UnsupportedOperationException; catch blocks must name this type to
     * handle it.
     */
    public ADQLUnsupportedOperationException(String message) {
        super(message);
    }
}
