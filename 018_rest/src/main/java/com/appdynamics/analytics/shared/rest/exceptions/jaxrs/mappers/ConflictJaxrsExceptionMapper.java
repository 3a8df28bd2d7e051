package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.ConflictJaxrsException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ConflictJaxrsExceptionMapper} maps exceptions of type {@link ConflictJaxrsException}
 * to a {@link javax.ws.rs.core.Response} with a relative HTTP response status.
 */
@Provider
public class ConflictJaxrsExceptionMapper extends JaxrsExceptionMapper<ConflictJaxrsException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(ConflictJaxrsExceptionMapper.class);

    @Override
    public Response toResponse(ConflictJaxrsException exception)
    {
        // A 409 is caused by the client, so it logs at debug. The response keeps the exception's
        // own status and message.
        log.debug("Client resource conflict.", exception);
        return toResponse(exception, exception.getSubStatus());
    }
}
