package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.UnavailableJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link UnavailableJaxrsExceptionMapper} maps exceptions of type {@link UnavailableJaxrsException}
 * to a {@link javax.ws.rs.core.Response} with a relative HTTP response status.
 */
@Provider
public class UnavailableJaxrsExceptionMapper extends JaxrsExceptionMapper<UnavailableJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(UnavailableJaxrsExceptionMapper.class);

    @Override
    public Response toResponse(UnavailableJaxrsException exception)
    {
        // Logged at error with the stack trace, unlike the client-error mappers. The 503 status
        // for the response is read from the exception.
        log.error("Unexpected exception occurred while processing HTTP request", exception);
        return toResponse(exception, exception.getSubStatus());
    }
}
