/*
 * Matches a value reference against a regular-expression pattern, tagged "regexp" and serialized
 * under "left" and "pattern".
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.appdynamics.analytics.framework.dto.reference.SerializedValueReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SerializedRegExpFilter implements SerializedFilter {
    /**
     * Despite the constant's name the JSON key is "pattern", the same as the like filter's, so a
     * payload's type name alone decides which of the two it becomes.
     */
    private static final String REGEX_NAME = "pattern";

    private final SerializedValueReference leftSide;
    private final String pattern;

    @JsonCreator
    public SerializedRegExpFilter(@JsonProperty(LEFT_SIDE_NAME) SerializedValueReference leftSide, @JsonProperty(REGEX_NAME) String pattern) {
        this.leftSide = leftSide;
        this.pattern = pattern;
    }

    @JsonProperty(LEFT_SIDE_NAME)
    public SerializedValueReference getLeftSide() {
        return leftSide;
    }

    @JsonProperty(REGEX_NAME)
    public String getPattern() {
        return pattern;
    }
    /**
     * Routes to the visitor's regexp overload, and the pattern is not compiled here.
     */
    @Override
    public <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
