/*
 * Unchecked exception raised when error and success results would be mixed.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

public class AppendableResultErrorStateException extends RuntimeException {
    public AppendableResultErrorStateException(final String message) {
        super(message);
    }
}
