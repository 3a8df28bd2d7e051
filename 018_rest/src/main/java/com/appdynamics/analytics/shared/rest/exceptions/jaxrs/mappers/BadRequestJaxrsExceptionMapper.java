/*
 * Turns any BadRequestJaxrsException subclass into an error response: it logs at debug level, then
 * passes the exception and its own sub-status to the shared base-class builder.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.BadRequestJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ExceptionMapper for {@link BadRequestJaxrsException}.
 */
@Provider
public class BadRequestJaxrsExceptionMapper extends JaxrsExceptionMapper<BadRequestJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(BadRequestJaxrsExceptionMapper.class);

    @Override
    public Response toResponse(BadRequestJaxrsException exception)
    {
        log.debug("Client error occurred while processing HTTP request", exception);
        // Overload resolution picks the two-argument base method, not this one, so there is no
        // recursion.
        return toResponse(exception, exception.getSubStatus());
    }
}
