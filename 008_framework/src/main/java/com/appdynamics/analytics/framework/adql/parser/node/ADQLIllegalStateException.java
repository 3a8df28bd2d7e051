/*
 * Exception thrown when parser nodes are built or read in a state they do not allow, such as
 * nesting pair constants.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.ADQLException;

public class ADQLIllegalStateException extends ADQLException {
	public ADQLIllegalStateException(String message) {
		super(message);
	}

	public ADQLIllegalStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
