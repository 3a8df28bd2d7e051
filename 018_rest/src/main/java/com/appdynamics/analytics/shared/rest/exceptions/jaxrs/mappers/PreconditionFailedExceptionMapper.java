package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.PreconditionFailedJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link PreconditionFailedExceptionMapper} maps exceptions of type {@link PreconditionFailedJaxrsException}
 * to a {@link javax.ws.rs.core.Response} with a relative HTTP response status.
 */
@Provider
public class PreconditionFailedExceptionMapper extends JaxrsExceptionMapper<PreconditionFailedJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(PreconditionFailedExceptionMapper.class);

    @Override
    public Response toResponse(PreconditionFailedJaxrsException exception)
    {
        // Logged at debug with the stack trace. The 412 status and message come from the
        // exception, and the sub-status from its subclass.
        log.debug("Precondition failed while executing the request.", exception);
        return toResponse(exception, exception.getSubStatus());
    }
}
