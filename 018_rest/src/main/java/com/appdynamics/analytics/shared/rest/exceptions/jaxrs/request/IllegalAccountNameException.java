/*
 * Rejects a request whose account name is not acceptable, as a bad-request exception carrying the
 * invalid-account-name sub-status; callers supply the whole message.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.request;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.BadRequestJaxrsException;

public class IllegalAccountNameException extends BadRequestJaxrsException {

    /**
     * The message is passed up unchanged with no prefix added, so callers must word it in full.
     */
    public IllegalAccountNameException(final String clientFacingMessage) {
        super(clientFacingMessage);
    }

    /**
     * Keeps the underlying failure as the cause while the given message stays as the text.
     */
    public IllegalAccountNameException(final String clientFacingMessage, final Throwable cause) {
        super(clientFacingMessage, cause);
    }

    @Override
    public ErrorSubStatus getSubStatus() {
        return StandardErrorSubStatusCodes.INVALID_ACCOUNT_NAME;
    }
}
