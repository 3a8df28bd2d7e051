/*
 * Always status 500, with a null sub-status code, since the cause constructor sets none.
 */
package com.appdynamics.analytics.client.common.exceptions;

/**
 * A server-side failure (HTTP 500).
 */
public class InternalServerRestException extends RestException {
    public InternalServerRestException(String message, Throwable cause) {
        super(500, message, cause);
    }
}
