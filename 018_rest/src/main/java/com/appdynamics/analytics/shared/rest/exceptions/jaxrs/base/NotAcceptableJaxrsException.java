package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.NotAcceptableException;

/**
 * The target resource does not have a current representation that would be
 * acceptable to the user agent, according to the proactive negotiation header
 * fields received in the request.
 */
public abstract class NotAcceptableJaxrsException extends NotAcceptableException
{
    /**
     * @see NotAcceptableException#NotAcceptableException(String)
     */
    public NotAcceptableJaxrsException(String clientFacingMessage)
    {
        // NotAcceptableException fixes the status at 406. The mappers put this message into the
        // error response, so it must be fit for clients.
        super(clientFacingMessage);
    }

    /**
     * @see NotAcceptableException#NotAcceptableException(String, Throwable)
     */
    public NotAcceptableJaxrsException(String clientFacingMessage, Throwable cause)
    {
        super(clientFacingMessage, cause);
    }

    /**
     * Get status code for this exception.
     */
    public abstract ErrorSubStatus getSubStatus();
}
