/*
 * Shared base for the typed mappers: each subclass picks the sub-status and calls the protected
 * builder, which turns it into the response body.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Base class for handling various error cases.
 */
public abstract class JaxrsExceptionMapper<E extends WebApplicationException> implements ExceptionMapper<E>
{
    /**
     * Build {@link Response} for given parameters.
     */
    protected Response toResponse(E exception, ErrorSubStatus subStatus)
    {
        // The HTTP status comes from the exception's own response, so each exception's constructor
        // decides the code, for example CONFLICT for ConflictJaxrsException.
        return RestError.createErrorResponse(
            exception.getResponse().getStatusInfo(),
            subStatus,
            exception.getMessage(),
            null);
    }
}
