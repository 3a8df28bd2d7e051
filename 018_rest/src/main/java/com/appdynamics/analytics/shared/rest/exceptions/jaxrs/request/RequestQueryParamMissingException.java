/*
 * Signals that a required query parameter is absent, as a bad-request exception with the
 * missing-query-param sub-status.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.request;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.BadRequestJaxrsException;

public class RequestQueryParamMissingException extends BadRequestJaxrsException {

    public RequestQueryParamMissingException(final String parameterName) {
        // For parameter limit the message reads Missing query parameter: name=[limit]; a null name
        // is formatted as null.
        super(String.format("Missing query parameter: name=[%s]", parameterName));
    }

    @Override
    public ErrorSubStatus getSubStatus() {
        return StandardErrorSubStatusCodes.MISSING_QUERY_PARAM;
    }
}
