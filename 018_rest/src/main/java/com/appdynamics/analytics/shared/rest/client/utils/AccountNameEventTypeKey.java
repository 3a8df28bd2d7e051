package com.appdynamics.analytics.shared.rest.client.utils;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Account name and event type as one key. It is mutable so that a thread can reuse one instance for
 * lookups; store a clone.
 */
@ToString
@EqualsAndHashCode
class AccountNameEventTypeKey implements Cloneable {
    private String accountName;
    private String eventType;

    AccountNameEventTypeKey(String accountName, String eventType) {
        reuse(accountName, eventType);
    }

    void reuse(String accountName, String eventType) {
        this.accountName = accountName;
        this.eventType = eventType;
    }

    @Override
    public AccountNameEventTypeKey clone() {
        return new AccountNameEventTypeKey(accountName, eventType);
    }
}
