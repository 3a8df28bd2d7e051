/*
 * Signals a bad request over account names and tags it with the missing-account-names sub-status.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.request;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.BadRequestJaxrsException;

public class AccountNameMissingException extends BadRequestJaxrsException {

    /**
     * Used when the request carried no account names at all.
     */
    public AccountNameMissingException() {
        super("No account names were supplied in the request.");
    }

    /**
     * Used when a name was given but has no configuration, yet it reports the same sub-status as
     * the no-argument form, so only the message tells the two apart.
     */
    public AccountNameMissingException(final String accountName) {
        super(String.format("No account configuration found: accountName=[%s]", accountName));
    }

    @Override
    public ErrorSubStatus getSubStatus() {
        return StandardErrorSubStatusCodes.MISSING_ACCOUNT_NAMES;
    }
}
