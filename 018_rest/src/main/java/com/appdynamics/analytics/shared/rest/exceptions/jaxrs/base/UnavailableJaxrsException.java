package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.ServiceUnavailableException;

/**
 * The service is temporarily unavailable due to a maintenance outage or
 * load issues and the client may try again later.
 */
public abstract class UnavailableJaxrsException extends ServiceUnavailableException
{
    /**
     * @see ServiceUnavailableException#ServiceUnavailableException(String)
     */
    @SuppressWarnings("unused")
    public UnavailableJaxrsException()
    {
        // ServiceUnavailableException fixes the status at 503. This fixed text is used when no
        // detail is given.
        super("Service unavailable");
    }

    /**
     * @see ServiceUnavailableException#ServiceUnavailableException(String)
     */
    public UnavailableJaxrsException(String message)
    {
        super(message);
    }

    /**
     * @see ServiceUnavailableException#ServiceUnavailableException(Long, Throwable)
     */
    public UnavailableJaxrsException(long retryAfterSeconds, Throwable cause)
    {
        //noinspection ConstantConditions
        super(retryAfterSeconds, cause);
    }

    /**
     * @see ServiceUnavailableException#ServiceUnavailableException(String, Long, Throwable)
     */
    @SuppressWarnings("unused")
    public UnavailableJaxrsException(String clientFacingMessage, Long retryAfterSeconds, Throwable cause)
    {
        // The retry delay in seconds goes into the Retry-After header. The two-argument form takes
        // a primitive long, so its value is boxed and is never null.
        super(clientFacingMessage, retryAfterSeconds, cause);
    }

    /**
     * Get status code for this exception.
     */
    public abstract ErrorSubStatus getSubStatus();
}
