package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.ForbiddenJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ForbiddenJaxrsExceptionMapper} maps exceptions of type {@link ForbiddenJaxrsException}
 * to a {@link javax.ws.rs.core.Response} with a relative HTTP response status.
 */
@Provider
public class ForbiddenJaxrsExceptionMapper extends JaxrsExceptionMapper<ForbiddenJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(ForbiddenJaxrsExceptionMapper.class);

    @Override
    public Response toResponse(ForbiddenJaxrsException exception)
    {
        // Logged at debug like the other client errors. The 403 status and message pass to the
        // response unchanged, with the sub-status from the subclass.
        log.debug("Client forbidden from accessing resource", exception);
        return toResponse(exception, exception.getSubStatus());
    }
}
