/*
 * Holds the single event type that a statement reads from; it is created only through from and
 * cannot change afterwards.
 */
package com.appdynamics.analytics.framework.adql.statement;

import lombok.Getter;

@Getter
public class FromClause {
    private final String eventType;

    public static FromClause from(final String eventType) {
        return new FromClause(eventType);
    }

    private FromClause(final String eventType) {
        this.eventType = eventType;
    }
}
