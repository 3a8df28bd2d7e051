/*
 * Wraps one field attribute value: either a string read from JSON through the Jackson creator, or
 * one of two shared boolean instances. The value is exposed untyped, so callers must check whether
 * it holds a String or a Boolean.
 */
package com.appdynamics.analytics.framework.addl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Contains a value for a {@link FieldAttribute}
 *
 */
public final class FieldAttributeValue {
    private static final FieldAttributeValue TRUE = new FieldAttributeValue(true);
    private static final FieldAttributeValue FALSE = new FieldAttributeValue(false);

    private final Object value;

    private FieldAttributeValue(final Object value) {
        this.value = value;
    }

    @JsonCreator
    public static FieldAttributeValue of(@JsonProperty("value") String value) {
        return new FieldAttributeValue(value);
    }

    public static FieldAttributeValue forTrue() {
        return TRUE;
    }

    public static FieldAttributeValue forFalse() {
        return FALSE;
    }

    public static FieldAttributeValue of(Boolean value) {
        // Unboxes the argument, so a null Boolean throws NullPointerException.
        return value ? TRUE : FALSE;
    }

    public Object getValue() {
        return value;
    }
}
