/*
 * Pairs a select-list label with the value reference it names; the label is either given
 * explicitly or taken from the reference's default. Instances are immutable, and
 * withValueReference swaps the value while keeping the label.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.parser.node.Node;

public class LabeledReference implements Node {
    private final String label;
    private final ValueReference valueReference;

    public static LabeledReference from(String label, ValueReference valueReference) {
        return new LabeledReference(label, valueReference);
    }

    public static LabeledReference defaultLabel(ValueReference valueReference) {
        return LabeledReference.from(valueReference.getDefaultLabel(), valueReference);
    }

    /**
     * The old label is kept even if the new value's default label differs.
     */
    public LabeledReference withValueReference(ValueReference newValueReference) {
        return LabeledReference.from(label, newValueReference);
    }

    @Override
    public String toString() {
        return String.format("LabeledReference{label='%s', valueReference=%s}", label, valueReference);
    }

    public String toFriendlyString() {
        // The alias is left out when it equals the default: field x labeled "x" prints "x", while
        // labeled "y" it prints "x as y".
        if (valueReference.getDefaultLabel().equals(label)) {
            return valueReference.toFriendlyString();
        }

        return valueReference.toFriendlyString() + " as " + label;
    }

    public String getLabel() {
        return label;
    }

    public ValueReference getValueReference() {
        return valueReference;
    }

    private LabeledReference(String label, ValueReference valueReference) {
        this.label = label;
        this.valueReference = valueReference;
    }
}
