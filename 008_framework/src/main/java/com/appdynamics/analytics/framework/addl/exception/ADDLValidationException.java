/*
 * Validator failure that ADDLChangeValidator rewraps as ADDLInvalidArgumentException, keeping it
 * as the cause.
 */
package com.appdynamics.analytics.framework.addl.exception;

public class ADDLValidationException extends ADDLException {

  public ADDLValidationException(String msg) {
    super(msg);
  }

  public ADDLValidationException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
