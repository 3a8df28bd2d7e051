package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.NotFoundException;

/**
 * The requested resource was not found.
 */
public abstract class NotFoundJaxrsException extends NotFoundException
{
    /**
     * @see NotFoundException#NotFoundException(String)
     */
    @SuppressWarnings("unused")
    public NotFoundJaxrsException()
    {
        super("The requested resource was not found.");
    }

    /**
     * @see NotFoundException#NotFoundException(String)
     */
    public NotFoundJaxrsException(String clientFacingMessage)
    {
        // NotFoundException fixes the status at 404. The mappers put this string into the error
        // response, so it must suit the client.
        super(clientFacingMessage);
    }

    /**
     * @see NotFoundException#NotFoundException(String, Throwable)
     */
    public NotFoundJaxrsException(String clientFacingMessage, Throwable cause)
    {
        super(clientFacingMessage, cause);
    }

    /**
     * Get status code for this exception.
     */
    public abstract ErrorSubStatus getSubStatus();
}
