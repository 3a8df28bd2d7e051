package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.ForbiddenException;

/**
 * Client is forbidden from processing the request.
 */
public abstract class ForbiddenJaxrsException extends ForbiddenException
{
    /**
     * @see ForbiddenException#ForbiddenException(String)
     */
    public ForbiddenJaxrsException()
    {
        // With no arguments the response carries this fixed generic text. The 403 status always
        // comes from ForbiddenException.
        super("Access forbidden.");
    }

    /**
     * @see ForbiddenException#ForbiddenException(Throwable)
     */
    @SuppressWarnings("unused")
    public ForbiddenJaxrsException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @see ForbiddenException#ForbiddenException(String)
     */
    @SuppressWarnings("unused")
    public ForbiddenJaxrsException(String message)
    {
        super(message);
    }

    /**
     * Get status code for this exception.
     */
    public abstract ErrorSubStatus getSubStatus();
}
