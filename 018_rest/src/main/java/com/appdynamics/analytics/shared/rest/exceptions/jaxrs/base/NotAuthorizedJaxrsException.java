package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.NotAuthorizedException;

/**
 * The supplied auth information is incorrect or not authorized.
 */
public abstract class NotAuthorizedJaxrsException extends NotAuthorizedException
{
    /**
     * @see NotAuthorizedException#NotAuthorizedException(Object, Object...)
     */
    public NotAuthorizedJaxrsException()
    {
        // This default text is sent when a subclass supplies none, as
        // AccountNotAuthorizedException does. The 401 status comes from NotAuthorizedException.
        super("The supplied auth information is incorrect or not authorized.");
    }

    /**
     * @see NotAuthorizedException#NotAuthorizedException(Object, Object...)
     */
    public NotAuthorizedJaxrsException(Throwable cause)
    {
        // The @see targets take Object parameters. Changing an argument type here can move the
        // call onto a different NotAuthorizedException overload.
        super(cause);
    }

    /**
     * @see NotAuthorizedException#NotAuthorizedException(Object, Object...)
     */
    public NotAuthorizedJaxrsException(String clientFacingMessage)
    {
        super(clientFacingMessage);
    }

    /**
     * @see NotAuthorizedException#NotAuthorizedException(String, Object, Object...)
     */
    public NotAuthorizedJaxrsException(String clientFacingMessage, Throwable cause)
    {
        super(clientFacingMessage, cause);
    }

    /**
     * Get status code for this exception.
     */
    public abstract ErrorSubStatus getSubStatus();
}
