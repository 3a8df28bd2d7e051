package com.appdynamics.analytics.client.common.exceptions;

/**
 * A request that got no HTTP response: a transport failure or an interrupt, kept as the cause.
 */
public class ClientException extends RuntimeException {
    public ClientException(Throwable cause) {
        super(cause);
    }
}
