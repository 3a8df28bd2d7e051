package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.ServerErrorException;
import javax.ws.rs.core.Response;

/**
 * Server does not fundamentally support the requested operation or
 * feature.
 */
public abstract class NotImplementedJaxrsException extends ServerErrorException
{
    /**
     * @see ServerErrorException#ServerErrorException(String, Response.Status)
     */
    public NotImplementedJaxrsException()
    {
        // ServerErrorException accepts only 5xx statuses, so 501 passes. A 4xx status here would
        // throw IllegalArgumentException.
        super("Resource operation not implemented", Response.Status.NOT_IMPLEMENTED);
    }

    /**
     * @see ServerErrorException#ServerErrorException(String, Response.Status, Throwable)
     */
    public NotImplementedJaxrsException(String clientFacingMessage, Throwable cause)
    {
        super(clientFacingMessage, Response.Status.NOT_IMPLEMENTED, cause);
    }

    /**
     * @see ServerErrorException#ServerErrorException(String, Response.Status, Throwable)
     */
    public NotImplementedJaxrsException(Throwable cause)
    {
        // The cause-only form still sends the fixed text. The cause's own message is therefore
        // never put into the response.
        super("Resource operation not implemented", Response.Status.NOT_IMPLEMENTED, cause);
    }

    /**
     * Get status code for this exception.
     */
    public abstract ErrorSubStatus getSubStatus();
}
