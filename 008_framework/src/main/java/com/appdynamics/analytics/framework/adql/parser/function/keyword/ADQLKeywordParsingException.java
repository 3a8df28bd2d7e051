/*
 * Exception thrown when an ADQL function's keyword arguments are unrecognized, wrongly typed or
 * conflicting.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.adql.ADQLClientException;

public class ADQLKeywordParsingException extends ADQLClientException {
  public ADQLKeywordParsingException(final String message) {
    super(message);
  }
}
