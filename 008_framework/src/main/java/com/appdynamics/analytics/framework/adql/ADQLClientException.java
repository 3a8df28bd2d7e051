package com.appdynamics.analytics.framework.adql;

/**
 * This class should be used when the ADQL client makes a mistake
 * such as requesting an unsupported operation or sending invalid
 * arguments.
 */
public abstract class ADQLClientException extends ADQLException {
    /**
     * The class is abstract, so callers throw a concrete subclass that names the kind of client
     * mistake.
     */
    public ADQLClientException(String message) {
        super(message);
    }

    public ADQLClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
