package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.mappers;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The JSON body of an error response, for example
 * {"statusCode":409,"code":"Conflict.EventType","message":"...","developerMessage":null,"logCorrelationId":null}.
 * code is the sub-status code, null when there is none.
 */
@JsonPropertyOrder({"statusCode", "code", "message", "developerMessage", "logCorrelationId"})
public class RestError
{
    private final int statusCode;
    private final String code;
    private final String message;
    private final Object developerMessage;
    private final String logCorrelationId;

    public RestError(int statusCode, String code, String message, Object developerMessage, String logCorrelationId)
    {
        this.statusCode = statusCode;
        this.code = code;
        this.message = message;
        this.developerMessage = developerMessage;
        this.logCorrelationId = logCorrelationId;
    }

    /**
     * Builds a JSON error response with the given status and no log correlation id.
     */
    public static <T> Response createErrorResponse(Response.StatusType status, ErrorSubStatus subStatus,
                                                   String message, T developerMessage)
    {
        return createErrorResponse(status, subStatus, message, developerMessage, null);
    }

    /**
     * Builds a JSON error response with the given status; the body's code is the sub-status code.
     */
    public static <T> Response createErrorResponse(Response.StatusType status, ErrorSubStatus subStatus,
                                                   String message, T developerMessage, String logCorrelationId)
    {
        RestError error = new RestError(status.getStatusCode(),
            subStatus == null ? null : subStatus.getSubStatusCode(),
            message, developerMessage, logCorrelationId);
        return Response.status(status.getStatusCode()).entity(error).type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public Object getDeveloperMessage()
    {
        return developerMessage;
    }

    public String getLogCorrelationId()
    {
        return logCorrelationId;
    }
}
