package com.appdynamics.analytics.framework.addl.exception;

/**
 * Thrown when a schema is asked for what it doesn't hold, or is used in a state that doesn't
 * allow the call.
 */
public class ADDLIllegalStateException extends ADDLException {
    public ADDLIllegalStateException(String message) {
        super(message);
    }

    public ADDLIllegalStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
