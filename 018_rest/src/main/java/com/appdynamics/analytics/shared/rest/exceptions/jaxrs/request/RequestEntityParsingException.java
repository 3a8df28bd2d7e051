/*
 * Signals a request body that could not be parsed, as a bad-request exception with the
 * unparseable-request sub-status. Its four constructors choose between a fixed default message or
 * a caller's text, with or without a cause.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.request;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.BadRequestJaxrsException;

public class RequestEntityParsingException extends BadRequestJaxrsException {

    /**
     * The no-argument form and the cause-only form share the same default message.
     */
    public RequestEntityParsingException() {
        super("Request could not be parsed.");
    }

    public RequestEntityParsingException(final String clientFacingMessage) {
        super(clientFacingMessage);
    }

    /**
     * Use this form when the parse failure should stay attached as the cause without replacing the
     * default text.
     */
    public RequestEntityParsingException(final Throwable cause) {
        super("Request could not be parsed.", cause);
    }

    public RequestEntityParsingException(final String clientFacingMessage, final Throwable cause) {
        super(clientFacingMessage, cause);
    }

    @Override
    public ErrorSubStatus getSubStatus() {
        return StandardErrorSubStatusCodes.UNPARSEABLE_REQUEST;
    }
}
