/*
 * Marks a value that is absent, which is distinct from a null value: it reports missing and not
 * complex, and writing it throws, so callers must check isMissing before writing. Having no
 * fields, every instance is equal to every other, and instance() returns a shared one.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
class MissingDataElement implements DataElement {
    private static final DataElement INSTANCE = new MissingDataElement();

    public static DataElement instance() {
        return INSTANCE;
    }

    @Override
    public boolean isComplex() {
        return false;
    }

    @Override
    public boolean isMissing() {
        return true;
    }

    @Override
    public void writeValue(ResultWriter writer) {
        throw new ADQLIllegalStateException("Can not write missing value");
    }
}
