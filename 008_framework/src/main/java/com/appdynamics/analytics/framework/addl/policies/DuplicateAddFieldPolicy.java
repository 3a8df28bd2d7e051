/*
 * Two-valued policy whose only behaviour is to report, through isThrowException, whether a
 * duplicate add should throw: EXCEPTION says yes and WARN says no.
 */
package com.appdynamics.analytics.framework.addl.policies;

public enum DuplicateAddFieldPolicy {
    EXCEPTION(true), WARN(false);

    private final boolean throwException;

    DuplicateAddFieldPolicy(boolean throwException) {
        this.throwException = throwException;
    }

    public boolean isThrowException() {
        return throwException;
    }
}
