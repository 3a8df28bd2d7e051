package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.BadRequestException;

/**
 * Base of all bad request exceptions.
 */
public abstract class BadRequestJaxrsException extends BadRequestException
{
    /**
     * @see BadRequestException#BadRequestException(String)
     */
    public BadRequestJaxrsException(String clientFacingMessage)
    {
        // BadRequestException fixes the status at 400. The mappers pass this message into the
        // error response, so it must suit the client.
        super(clientFacingMessage);
    }

    /**
     * @see BadRequestException#BadRequestException(String, Throwable)
     */
    public BadRequestJaxrsException(String clientFacingMessage, Throwable cause)
    {
        super(clientFacingMessage, cause);
    }

    /**
     * Get status code for this exception.
     */
    public abstract ErrorSubStatus getSubStatus();
}
