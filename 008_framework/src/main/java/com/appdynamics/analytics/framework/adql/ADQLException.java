package com.appdynamics.analytics.framework.adql;

/**
 * Base class for all ADQL exceptions
 */
public class ADQLException extends RuntimeException {
    /**
     * Unchecked, so ADQL methods need not declare it in throws clauses.
     */
    public ADQLException(String message) {
        super(message);
    }

    public ADQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
