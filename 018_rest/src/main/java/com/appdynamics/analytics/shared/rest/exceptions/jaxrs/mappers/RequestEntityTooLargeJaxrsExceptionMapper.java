package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.RequestEntityTooLargeJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link RequestEntityTooLargeJaxrsExceptionMapper} maps exceptions of type {@link RequestEntityTooLargeJaxrsException}
 * to a {@link javax.ws.rs.core.Response} with a relative HTTP response status.
 */
@Provider
public class RequestEntityTooLargeJaxrsExceptionMapper extends JaxrsExceptionMapper<RequestEntityTooLargeJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(RequestEntityTooLargeJaxrsExceptionMapper.class);

    @Override
    public Response toResponse(RequestEntityTooLargeJaxrsException exception)
    {
        // Debug level, since the client sent the oversize body. The sub-status is always
        // REQUEST_BODY_TOO_LARGE because the exception class fixes it.
        log.debug("Client request entity too large.", exception);
        return toResponse(exception, exception.getSubStatus());
    }
}
