/*
 * Catches any exception that no more specific mapper matches and returns a generic 500 with the
 * UNKNOWN sub-status, without exposing the exception's message.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;

import java.util.UUID;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catch all for unknown/unhandled exceptions that should be treated by the mappers.
 */
@Provider
public class UnknownExceptionMapper implements ExceptionMapper<Exception>
{
    /**
     * LOGGING.
     */
    private static final Logger log = LoggerFactory.getLogger(UnknownExceptionMapper.class);

    @Override
    public Response toResponse(Exception exception)
    {
        // A fresh random ID ties this response to the logged stack trace, so an ID a client
        // reports can be matched to the log entry.
        String logCorrelationId = UUID.randomUUID().toString();
        // SLF4J treats the trailing exception as the throwable, not a placeholder argument, so the
        // stack trace is logged.
        log.error("Unknown exception occurred while processing HTTP request. logCorrelationId=[{}]",
            logCorrelationId, exception);
        // The fixed client text keeps internal exception details out of the response; the
        // correlation ID is the only link back.
        return RestError.createErrorResponse(
            Response.Status.INTERNAL_SERVER_ERROR,
            StandardErrorSubStatusCodes.UNKNOWN,
            "Unknown server error.",
            null,
            logCorrelationId);
    }
}
