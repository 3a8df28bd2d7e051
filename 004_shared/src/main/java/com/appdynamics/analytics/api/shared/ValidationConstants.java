/*
 * Non-instantiable holder for one shared account-validation string constant.
 */
package com.appdynamics.analytics.api.shared;

public final class ValidationConstants {

    public static final String INVALID_ACCOUNT_CHARACTERS = "\\s*?<>|:\\[\\]{}'\"/,\\\\";

    private ValidationConstants() {}
}
