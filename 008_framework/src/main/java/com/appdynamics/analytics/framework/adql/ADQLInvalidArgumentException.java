package com.appdynamics.analytics.framework.adql;

/**
 * Subclass of ADQLClientException used to throw exceptions when
 * invalid arguments are supplied to functions.
 */
public class ADQLInvalidArgumentException extends ADQLClientException {
    /**
     * Only a message constructor exists, so no cause can be attached.
     */
    public ADQLInvalidArgumentException(String message) {
        super(message);
    }
}
