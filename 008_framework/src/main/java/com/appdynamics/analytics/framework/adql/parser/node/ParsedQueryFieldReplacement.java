/*
 * Rewrites the field references of a parsed query through a caller-supplied function and returns a
 * new query built from the original's builder. The static entry point calls the function once per
 * distinct reference instance and stores the results in an identity map. A replacement visitor
 * consults that map while the filter, labeled references, order-by entries and, when present, the
 * having filter are rebuilt.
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

public class ParsedQueryFieldReplacement {
  private final ParsedQuery parsedQuery;
  private final FieldReferenceReplacementVisitor fieldReferenceReplacementVisitor;

  public static ParsedQuery replaceFields(ParsedQuery parsedQuery, Function<FieldReference, FieldReference> replacementFunction) {
    // The map is keyed by object identity, so two equal but separate reference instances each get
    // their own entry and their own call to the function.
    IdentityHashMap<FieldReference, Void> allFieldReferences = parsedQuery.getAllReferencedValueReferencesOfType(FieldReference.class);
    IdentityHashMap<ValueReference, ValueReference> replacementFields = new IdentityHashMap<>();
    for (FieldReference fieldReference : allFieldReferences.keySet()) {
      replacementFields.put(fieldReference, replacementFunction.apply(fieldReference));
    }
    // The instance lives only for this call and carries the query and visitor shared by the helper
    // methods.
    return new ParsedQueryFieldReplacement(parsedQuery, new FieldReferenceReplacementVisitor(replacementFields)).doReplacements();
  }

  private ParsedQuery doReplacements() {
    Filter normalizedFilter = FilterFieldReplacement.replaceFilterFields(parsedQuery.getFilter(), fieldReferenceReplacementVisitor);
    // Parts of the query not set here are carried over unchanged by toBuilder.
    ParsedQuery.Builder normalizedQueryBuilder = parsedQuery.toBuilder()
        .setLabeledReferences(replaceLabeledReferences(fieldReferenceReplacementVisitor))
        .setFilter(normalizedFilter)
        .setOrderBy(replaceOrderBy(fieldReferenceReplacementVisitor));
    // With no having filter, the builder keeps whatever the original query held for it.
    if (parsedQuery.getHavingFilter().isPresent()) {
      Filter normalizedHaving = FilterFieldReplacement.replaceFilterFields(parsedQuery.getHavingFilter().get(), fieldReferenceReplacementVisitor);
      normalizedQueryBuilder.setHaving(normalizedHaving);
    }
    return normalizedQueryBuilder.build();
  }

  private List<LabeledReference> replaceLabeledReferences(FieldReferenceReplacementVisitor replacementVisitor) {
    List<LabeledReference> normalizedLabeledReferences = new ArrayList<>();
    for (LabeledReference labeledReference : parsedQuery.getLabeledReferences()) {
      ValueReference newReference = replacementVisitor.replace(labeledReference.getValueReference());
      // Only the value reference is swapped; the rest of the labeled reference comes through
      // withValueReference.
      normalizedLabeledReferences.add(labeledReference.withValueReference(newReference));
    }
    return normalizedLabeledReferences;
  }

  private List<OrderBy> replaceOrderBy(FieldReferenceReplacementVisitor replacementVisitor) {
    // Order-by entries go into an immutable list, unlike the mutable list built for labeled
    // references.
    ImmutableList.Builder<OrderBy> result = ImmutableList.builder();
    for (OrderBy orderBy : parsedQuery.getOrderBy()) {
      result.add(orderBy.withValueReference(replacementVisitor.replace(orderBy.getValueReference())));
    }
    return result.build();
  }

  private ParsedQueryFieldReplacement(ParsedQuery parsedQuery, FieldReferenceReplacementVisitor fieldReferenceReplacementVisitor) {
    this.parsedQuery = parsedQuery;
    this.fieldReferenceReplacementVisitor = fieldReferenceReplacementVisitor;
  }
}
