package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.auth;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.NotAuthorizedJaxrsException;

import org.joda.time.DateTime;

/**
 * Exception to indicate that the account is expired.
 */
public class AccountExpiredException extends NotAuthorizedJaxrsException
{
    /**
     * @param accountName the expired account name.
     * @param expirationDate the account expiration date.
     */
    public AccountExpiredException(String accountName, DateTime expirationDate)
    {
        // The account name and date go into the 401 message as given. A null date prints as
        // "null".
        super("Expired account: accountName=[" + accountName + "], exp=[" + expirationDate + ']');
    }

    /**
     * The fixed sub-status lets clients tell expiry apart from other 401 causes.
     */
    @Override
    public ErrorSubStatus getSubStatus()
    {
        return StandardErrorSubStatusCodes.AUTH_EXPIRED;
    }
}
