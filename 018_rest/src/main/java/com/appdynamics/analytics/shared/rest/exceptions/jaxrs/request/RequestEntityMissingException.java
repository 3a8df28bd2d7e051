/*
 * Signals a request that arrived without a body, as a bad-request exception with the missing-body
 * sub-status.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.request;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.BadRequestJaxrsException;

public class RequestEntityMissingException extends BadRequestJaxrsException {

    public RequestEntityMissingException() {
        // The message is fixed, so no request data is ever echoed back.
        super("Request body must be non-empty");
    }

    @Override
    public ErrorSubStatus getSubStatus() {
        return StandardErrorSubStatusCodes.MISSING_BODY;
    }
}
