/*
 * Holds a shared name constant; the private constructor blocks instantiation.
 */
package com.appdynamics.analytics.shared.rest.dto.rollover;

public final class RolloverRestConstants {
    public static final String STRATEGY_NAME = "strategy";

    private RolloverRestConstants() {
    }
}
