/*
 * Converts a Statement into some output form T; Statement uses the String form for
 * serializeToString.
 */
package com.appdynamics.analytics.framework.adql.statement;

public interface StatementSerializer<T> {
    T serialize(Statement statement);
}
