package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.adql.results.QueryExecutionResultWriter;

import java.io.IOException;

/**
 * Base for all elements; holds the wrapped value as given, with no copy made here.
 */
abstract class AbstractDataElement<T> implements DataElement {

    private final T value;

    protected AbstractDataElement(T value) {
        this.value = value;
    }

    protected T getValue() {
        return value;
    }

    @Override
    public boolean isComplex() {
        return this instanceof ComplexDataElement;
    }

    @Override
    public abstract void writeValue(QueryExecutionResultWriter writer) throws IOException;
}
