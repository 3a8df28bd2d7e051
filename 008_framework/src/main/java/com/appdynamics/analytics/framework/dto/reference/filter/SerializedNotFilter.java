/*
 * Negates one nested filter, carried under the "filter" key and tagged "not"; the single child is
 * reached through getFilter.
 */
package com.appdynamics.analytics.framework.dto.reference.filter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SerializedNotFilter implements SerializedFilter {
    private static final String FILTER_NAME = "filter";

    private final SerializedFilter filter;

    @JsonCreator
    public SerializedNotFilter(@JsonProperty(FILTER_NAME) SerializedFilter filter) {
        this.filter = filter;
    }

    @JsonProperty(FILTER_NAME)
    public SerializedFilter getFilter() {
        return filter;
    }

    /**
     * Hands itself to the visitor's not-filter overload; any recursion into the child is up to the
     * visitor.
     */
    @Override
    public <T, Context> T accept(SerializedFilterVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
