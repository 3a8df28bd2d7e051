package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.NotAcceptableJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link NotAcceptableJaxrsExceptionMapper} maps exceptions of type {@link NotAcceptableJaxrsException}
 * to a {@link javax.ws.rs.core.Response} with a relative HTTP response status.
 */
@Provider
public class NotAcceptableJaxrsExceptionMapper extends JaxrsExceptionMapper<NotAcceptableJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(NotAcceptableJaxrsExceptionMapper.class);

    @Override
    public Response toResponse(NotAcceptableJaxrsException exception)
    {
        // Debug level with the stack trace. A 406 follows from the client's negotiation headers,
        // not from a server fault.
        log.debug("The target resource does not have a current representation that would be acceptable " +
            "to the user agent", exception);
        // The status and message come from the exception, and the sub-status from its subclass.
        return toResponse(exception, exception.getSubStatus());
    }
}
