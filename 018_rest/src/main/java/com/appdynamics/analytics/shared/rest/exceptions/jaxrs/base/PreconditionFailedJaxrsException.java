package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.core.Response;

/**
 * A precondition specified by the user was not met.
 */
public abstract class PreconditionFailedJaxrsException extends ClientErrorException
{
    /**
     * @see ClientErrorException#ClientErrorException(String, Response.Status)
     */
    public PreconditionFailedJaxrsException(String clientFacingMessage)
    {
        // ClientErrorException accepts 412 because it lies in the 4xx family. Only message forms
        // exist, so every subclass must supply client-facing text.
        super(clientFacingMessage, Response.Status.PRECONDITION_FAILED);
    }

    /**
     * @see ClientErrorException#ClientErrorException(String, Response.Status, Throwable)
     */
    public PreconditionFailedJaxrsException(String clientFacingMessage, Throwable cause)
    {
        super(clientFacingMessage, Response.Status.PRECONDITION_FAILED, cause);
    }

    /**
     * Get status code for this exception.
     */
    public abstract ErrorSubStatus getSubStatus();
}
