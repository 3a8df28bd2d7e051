package com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.util;

public abstract class Constants {
    private Constants() {}

    /**
     * Key in an expression's JSON object whose value is one of the TYPE_* constants below.
     */
    public static final String EXPRESSION_TYPE = "type";

    // The following string constants describe a JSON object
    // EXPRESSION_TYPE identifies the expression that this JSON object belongs to
    public static final String TYPE_TERM = "term";
    public static final String TYPE_BINARY = "binary";
    public static final String TYPE_CASE = "case";
}
