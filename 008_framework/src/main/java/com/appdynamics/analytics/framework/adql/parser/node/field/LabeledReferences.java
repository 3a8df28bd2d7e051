/*
 * Read-only list of labeled select items that also offers a view of just their value references.
 * Guava's ForwardingList sends every list call to an immutable copy taken at creation.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.google.common.base.Function;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class LabeledReferences extends ForwardingList<LabeledReference> {
    private static final Function<LabeledReference, ValueReference> VALUE_REFERENCE_EXTRACTOR = new Function<LabeledReference, ValueReference>() {
        @Override
        public ValueReference apply(LabeledReference input) {
            // A null element maps to null instead of throwing.
            return input == null ? null : input.getValueReference();
        }
    };
    private final List<LabeledReference> labeledReferences;

    public static LabeledReferences from(List<LabeledReference> labeledReferences) {
        // ImmutableList.copyOf rejects null elements, and later changes to the caller's list are
        // not seen.
        return new LabeledReferences(ImmutableList.copyOf(labeledReferences));
    }

    public List<ValueReference> getValueReferences() {
        // Lists.transform returns a lazy view, so each get applies the extractor again.
        // AggregationTree indexes this view in step with the labeled list.
        return Lists.transform(labeledReferences, VALUE_REFERENCE_EXTRACTOR);
    }

    @Override
    protected List<LabeledReference> delegate() {
        return labeledReferences;
    }

    private LabeledReferences(List<LabeledReference> labeledReferences) {
        this.labeledReferences = labeledReferences;
    }
}
