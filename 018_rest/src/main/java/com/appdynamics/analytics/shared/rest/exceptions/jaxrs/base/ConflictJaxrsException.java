package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.core.Response;

/**
 * An operation attempted by the user would result in a resource conflict.
 */
public abstract class ConflictJaxrsException extends ClientErrorException
{
    /**
     * @see ClientErrorException#ClientErrorException(Response.Status, Throwable)
     */
    public ConflictJaxrsException(Throwable cause)
    {
        // All three constructors pin the status to 409. ClientErrorException rejects any status
        // outside the 4xx family, so a 5xx status here would throw at construction.
        super(Response.Status.CONFLICT, cause);
    }

    /**
     * @see ClientErrorException#ClientErrorException(String, Response.Status)
     */
    public ConflictJaxrsException(String clientFacingMessage)
    {
        super(clientFacingMessage, Response.Status.CONFLICT);
    }

    /**
     * @see ClientErrorException#ClientErrorException(String, Response.Status, Throwable)
     */
    public ConflictJaxrsException(String clientFacingMessage, Throwable cause)
    {
        super(clientFacingMessage, Response.Status.CONFLICT, cause);
    }

    /**
     * Get status code for this exception.
     */
    public abstract ErrorSubStatus getSubStatus();
}
