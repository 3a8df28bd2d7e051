/*
 * Matches a value reference against a like pattern, stored under "left" and "pattern"; the regexp
 * filter uses the same "pattern" key, so only the "like" type name tells the two apart in JSON.
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.appdynamics.analytics.framework.dto.reference.SerializedValueReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SerializedLikeFilter implements SerializedFilter{
    private static final String PATTERN_NAME = "pattern";

    private final SerializedValueReference leftSide;
    /**
     * Kept as raw text, with no syntax or null check here.
     */
    private final String pattern;

    @JsonCreator
    public SerializedLikeFilter(@JsonProperty(LEFT_SIDE_NAME) SerializedValueReference leftSide, @JsonProperty(PATTERN_NAME) String pattern) {
        this.leftSide = leftSide;
        this.pattern = pattern;
    }

    @JsonProperty(LEFT_SIDE_NAME)
    public SerializedValueReference getLeftSide() {
        return leftSide;
    }

    @JsonProperty(PATTERN_NAME)
    public String getPattern() {
        return pattern;
    }

    @Override
    public <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
