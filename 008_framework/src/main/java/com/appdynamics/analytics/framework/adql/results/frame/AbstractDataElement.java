/*
 * Holds one immutable value for a result-frame cell and supplies the DataElement defaults that
 * subclasses share, leaving only writing to each subclass.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import lombok.EqualsAndHashCode;

/**
 * Lombok builds equals and hashCode from the value field alone.
 */
@EqualsAndHashCode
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
        // Decided by runtime type, so subclasses need not override it.
        return this instanceof ComplexDataElement;
    }

    /**
     * Only MissingDataElement, which is no subclass, is missing.
     */
    @Override
    public boolean isMissing() {
        return false;
    }

    @Override
    public abstract void writeValue(ResultWriter writer);
}
