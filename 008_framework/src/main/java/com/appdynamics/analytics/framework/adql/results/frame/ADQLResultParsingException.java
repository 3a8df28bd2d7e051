/*
 * Base error for failures while reading query results into frames; both constructors pass their
 * arguments straight to ADQLException.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.adql.ADQLException;

public class ADQLResultParsingException extends ADQLException {

  public ADQLResultParsingException(String message) {
    super(message);
  }

  public ADQLResultParsingException(String message, Throwable cause) {
    super(message, cause);
  }
}
