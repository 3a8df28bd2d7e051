/*
 * Unchecked ADDL exception for rejected arguments. It extends ADDLException, so code that catches
 * the base type also catches this one.
 */
package com.appdynamics.analytics.framework.addl.exception;

public class ADDLInvalidArgumentException extends ADDLException {
    public ADDLInvalidArgumentException(String message) {
        super(message);
    }

    public ADDLInvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
