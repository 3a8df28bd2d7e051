package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.NotAuthorizedJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link NotAuthorizedJaxrsExceptionMapper} maps exceptions of type {@link NotAuthorizedJaxrsException}
 * to a {@link javax.ws.rs.core.Response} with a relative HTTP response status.
 */
@Provider
public class NotAuthorizedJaxrsExceptionMapper extends JaxrsExceptionMapper<NotAuthorizedJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(NotAuthorizedJaxrsExceptionMapper.class);

    @Override
    public Response toResponse(NotAuthorizedJaxrsException exception)
    {
        // Unlike the other mappers, this one does not pass the exception to the logger. No stack
        // trace or message is logged for failed authorization.
        log.debug("Client failed to authorize while processing HTTP request");
        return toResponse(exception, exception.getSubStatus());
    }
}
