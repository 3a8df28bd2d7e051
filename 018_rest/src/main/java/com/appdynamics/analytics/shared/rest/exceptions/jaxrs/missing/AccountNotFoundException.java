/*
 * Signals a lookup for a named account that found nothing, as a not-found exception tagged with
 * the account-not-found sub-status.
 */
package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.missing;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.NotFoundJaxrsException;

public class AccountNotFoundException extends NotFoundJaxrsException {

    public AccountNotFoundException(final String accountName) {
        // String concatenation turns a null name into the text null, so a name of acme reads
        // Account not found: accountName=[acme].
        super("Account not found: accountName=[" + accountName + ']');
    }

    @Override
    public ErrorSubStatus getSubStatus() {
        return StandardErrorSubStatusCodes.ACCOUNT_NOT_FOUND;
    }
}
