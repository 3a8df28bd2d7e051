package com.appdynamics.analytics.shared.rest.exceptions.jaxrs.auth;

import com.appdynamics.analytics.shared.rest.exceptions.ErrorSubStatus;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.appdynamics.analytics.shared.rest.exceptions.jaxrs.base.NotAuthorizedJaxrsException;

/**
 * The authentication service is unable to determine the client's account
 * ID based on the supplied credentials.
 */
public class AccountNotAuthorizedException extends NotAuthorizedJaxrsException
{
    /**
     * Uses the base default message. Only this sub-status separates an unresolved account from
     * other 401 causes.
     */
    @Override
    public ErrorSubStatus getSubStatus()
    {
        return StandardErrorSubStatusCodes.AUTH_ACCOUNT;
    }
}
