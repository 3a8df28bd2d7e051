package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.NotImplementedJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link NotImplementedJaxrsExceptionMapper} maps exceptions of type {@link NotImplementedJaxrsException}
 * to a {@link javax.ws.rs.core.Response} with a relative HTTP response status.
 */
@Provider
public class NotImplementedJaxrsExceptionMapper extends JaxrsExceptionMapper<NotImplementedJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(NotImplementedJaxrsExceptionMapper.class);

    @Override
    public Response toResponse(NotImplementedJaxrsException exception)
    {
        // Although 501 is a server status, this logs at debug like the client errors. The
        // Unavailable and WebApplication mappers log server errors at error.
        log.debug("Resource or feature not implemented.", exception);
        return toResponse(exception, exception.getSubStatus());
    }
}
