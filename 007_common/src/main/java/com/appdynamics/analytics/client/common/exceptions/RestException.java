package com.appdynamics.analytics.client.common.exceptions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A response with an unexpected HTTP status. The status comes from the response; the sub-status
 * code comes from the "code" field of the server's JSON error body and is null when the body is
 * not such JSON.
 */
public class RestException extends RuntimeException {
    private static final ObjectMapper ERROR_BODY_MAPPER = new ObjectMapper();

    private final int statusCode;
    private final String code;

    public RestException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
        this.code = null;
    }

    public RestException(int statusCode, String code, String message) {
        super(message);
        this.statusCode = statusCode;
        this.code = code;
    }

    /**
     * Reads an error body such as {"statusCode":409,"code":"Conflict.EventType","message":"..."}.
     * A body that is not a JSON object becomes the message as it is.
     */
    public static RestException fromErrorBody(int statusCode, String body) {
        String code = null;
        String message = body;
        try {
            JsonNode error = body == null ? null : ERROR_BODY_MAPPER.readTree(body);
            if (error != null && error.isObject()) {
                code = error.path("code").textValue();
                message = error.path("message").asText(body);
            }
        } catch (Exception e) {
            // not JSON: the raw body stays the message
        }
        return new RestException(statusCode, code, "HTTP status [" + statusCode + "]: " + message);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }
}
