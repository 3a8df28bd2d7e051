package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mapper for generic web application exceptions.
 */
@Provider
public class WebApplicationExceptionMapper extends JaxrsExceptionMapper<WebApplicationException>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(WebApplicationExceptionMapper.class);

    @Override
    public Response toResponse(WebApplicationException exception)
    {
        // Log a message at different levels, depending on if it's a client or server error.
        Response.StatusType code = exception.getResponse().getStatusInfo();
        // Only the 4xx family counts as a client error. 3xx, 5xx and any other status log at
        // error.
        if (code.getFamily() == Response.Status.Family.CLIENT_ERROR)
        {
            log.debug("Client error occurred while processing HTTP request", exception);
        }
        else
        {
            log.error("Unexpected exception occurred while processing HTTP request", exception);
        }
        // No sub-status is passed here. A plain WebApplicationException carries none, so null is
        // handed on.
        return toResponse(exception, null);
    }
}
