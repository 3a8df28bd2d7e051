package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.core.Response;

/**
 * Exception to indicate the request was simply too large.
 */
public class RequestEntityTooLargeJaxrsException extends ClientErrorException
{
    /**
     * @see ClientErrorException#ClientErrorException(String, Response.Status)
     */
    public RequestEntityTooLargeJaxrsException()
    {
        // This class is concrete, with a fixed 413 status, text and sub-status. It can be thrown
        // directly with no arguments.
        super("Request entity too large", Response.Status.REQUEST_ENTITY_TOO_LARGE);
    }

    /**
     * Get status code for this exception.
     */
    @SuppressWarnings("WeakerAccess")
    public ErrorSubStatus getSubStatus()
    {
        return StandardErrorSubStatusCodes.REQUEST_BODY_TOO_LARGE;
    }
}
