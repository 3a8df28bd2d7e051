package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.NotFoundJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link NotFoundJaxrsExceptionMapper} maps exceptions of type {@link NotFoundJaxrsException}
 * to a {@link javax.ws.rs.core.Response} with a relative HTTP response status.
 */
@Provider
public class NotFoundJaxrsExceptionMapper extends JaxrsExceptionMapper<NotFoundJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(NotFoundJaxrsExceptionMapper.class);

    @Override
    public Response toResponse(NotFoundJaxrsException exception)
    {
        // A missing resource is a client-side outcome, so it logs at debug. The 404 status and the
        // subclass message go into the response.
        log.debug("Resource not found", exception);
        return toResponse(exception, exception.getSubStatus());
    }
}
