/*
 * Unchecked base exception for ADDL errors, carrying a message and, optionally, the underlying
 * cause.
 */
package com.appdynamics.analytics.framework.addl.exception;

public class ADDLException extends RuntimeException {
    public ADDLException(String message) {
        super(message);
    }

    public ADDLException(String message, Throwable cause) {
        super(message, cause);
    }
}
