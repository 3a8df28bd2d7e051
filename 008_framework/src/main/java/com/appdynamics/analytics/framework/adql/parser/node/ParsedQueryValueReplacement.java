/*
 * Produces a new ParsedQuery in which a ValueReferenceReplacementVisitor has swapped the value
 * references in the select fields, order-by items, where filter and having filter. Each of the two
 * static entry points picks a visitor, either a field mapping or now() replacement, and wraps it
 * with the query in a private instance. That instance's doReplacements rebuilds the query through
 * its builder, so analysis and validation run again on the result. Time limits, event type,
 * distinct and limits come across unchanged through toBuilder.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Helper class around {@link ValueReferenceReplacementVisitor} for replacing things like fields.
 */
public class ParsedQueryValueReplacement {

    private final ParsedQuery parsedQuery;
    private final ValueReferenceReplacementVisitor valueReferenceReplacementVisitor;

    /**
     * Replaces all instances of {@link FieldReference} in a query.
     */
    public static ParsedQuery replaceFields(ParsedQuery parsedQuery,
                                            Function<FieldReference, FieldReference> replacementFunction) {
        // Collected by identity, so the replacement function runs once for each distinct
        // FieldReference object, even when several are equal.
        IdentityHashMap<FieldReference, Void> allFieldReferences =
                parsedQuery.getAllReferencedValueReferencesOfType(FieldReference.class);

        // Keyed by identity to match the collected instances, mapping each original to its
        // replacement.
        IdentityHashMap<ValueReference, ValueReference> replacementFields = new IdentityHashMap<>();
        for (FieldReference fieldReference : allFieldReferences.keySet()) {
            replacementFields.put(fieldReference, replacementFunction.apply(fieldReference));
        }

        return new ParsedQueryValueReplacement(
                parsedQuery, new FieldReferenceReplacementVisitor(replacementFields)).doReplacements();
    }

    /**
     * Replaces all now() function calls in a query with a to_date function
     * of the given time.
     * @param parsedQuery the parsed query
     * @param currentTime the current time
     * @return a new parsed query
     */
    public static ParsedQuery replaceNowFunction(ParsedQuery parsedQuery, long currentTime) {
        return new ParsedQueryValueReplacement(
                parsedQuery, new NowReferenceReplacementVisitor(currentTime)).doReplacements();
    }

    private ParsedQuery doReplacements() {
        // The where filter is rewritten by FilterFieldReplacement with the same visitor.
        Filter replacedFilter = FilterFieldReplacement.replaceFilterFields(
                parsedQuery.getFilter(), valueReferenceReplacementVisitor);
        ParsedQuery.Builder replacedQueryBuilder = parsedQuery.toBuilder()
                .setLabeledReferences(replaceLabeledReferences(valueReferenceReplacementVisitor))
                .setFilter(replacedFilter)
                .setOrderBy(replaceOrderBy(valueReferenceReplacementVisitor));
        // The having filter is rewritten only when present; otherwise the builder keeps the empty
        // value that toBuilder copied.
        if (parsedQuery.getHavingFilter().isPresent()) {
            Filter replacedHaving = FilterFieldReplacement.replaceFilterFields(
                    parsedQuery.getHavingFilter().get(), valueReferenceReplacementVisitor);
            replacedQueryBuilder.setHaving(replacedHaving);
        }

        // Building rather than copying makes the new query compute its aggregation analysis again
        // and run the validators on the replaced values.
        return replacedQueryBuilder.build();
    }

    private List<LabeledReference> replaceLabeledReferences(ValueReferenceReplacementVisitor replacementVisitor) {
        List<LabeledReference> replacedLabeledReferences = new ArrayList<>();
        for (LabeledReference labeledReference : parsedQuery.getLabeledReferences()) {
            // Only the value part changes; the label is kept, so output columns keep their names.
            ValueReference newReference = replacementVisitor.replace(labeledReference.getValueReference());
            replacedLabeledReferences.add(labeledReference.withValueReference(newReference));
        }
        return replacedLabeledReferences;
    }

    private List<OrderBy> replaceOrderBy(ValueReferenceReplacementVisitor replacementVisitor) {
        ImmutableList.Builder<OrderBy> result = ImmutableList.builder();
        for (OrderBy orderBy : parsedQuery.getOrderBy()) {
            // The item's label and direction stay; only its value is replaced.
            result.add(orderBy.withValueReference(replacementVisitor.replace(orderBy.getValueReference())));
        }
        return result.build();
    }

    private ParsedQueryValueReplacement(ParsedQuery parsedQuery,
                                        ValueReferenceReplacementVisitor valueReferenceReplacementVisitor) {
        this.parsedQuery = parsedQuery;
        this.valueReferenceReplacementVisitor = valueReferenceReplacementVisitor;
    }
}
