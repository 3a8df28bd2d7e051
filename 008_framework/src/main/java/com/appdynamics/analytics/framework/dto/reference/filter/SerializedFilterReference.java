/*
 * Wraps a filter so it can stand wherever a SerializedValueReference is expected, such as the left
 * side of another filter; the inner filter is nested under the "serializedFilter" key.
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.appdynamics.analytics.framework.dto.reference.SerializedValueReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedValueReferenceVisitor;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SerializedFilterReference implements SerializedValueReference {
    private static final String SERIALIZED_FILTER_NAME = "serializedFilter";

   private final SerializedFilter serializedFilter;

    @JsonCreator
    public SerializedFilterReference(@JsonProperty(SERIALIZED_FILTER_NAME) SerializedFilter serializedFilter) {
        this.serializedFilter = serializedFilter;
    }

    @JsonProperty(SERIALIZED_FILTER_NAME)
    public SerializedFilter getSerializedFilter() {
        return serializedFilter;
    }

    /**
     * Dispatches to the value-reference visitor, not to a SerializedFilterVisitor, so walking into
     * the wrapped filter is left to that visitor.
     */
    @Override
    public <T, Context> T accept(SerializedValueReferenceVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
