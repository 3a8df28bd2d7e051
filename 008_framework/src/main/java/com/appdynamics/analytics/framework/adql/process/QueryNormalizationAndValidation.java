/*
 * Turns a parsed query into its normalized form, validates that form, and returns it only if every
 * check passes. The static normalize builds a one-shot instance. That instance first applies field
 * normalization and expands the all-field selector into the schema's top-level fields. It then
 * runs the field validator, the order-by check and the having check on the result. Validation has
 * to follow normalization because it reads normalizedQuery, which is null until normalizeQuery has
 * returned.
 */
package com.appdynamics.analytics.framework.adql.process;

import com.appdynamics.analytics.framework.adql.parser.HavingFilterValidator;
import com.appdynamics.analytics.framework.adql.parser.OrderByValidator;
import com.appdynamics.analytics.framework.adql.parser.node.FieldNormalization;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class QueryNormalizationAndValidation {
    private final ParsedQuery originalQuery;
    private final ParsedQueryFieldValidator fieldValidator;
    private final QuerySchema querySchema;

    /**
     * Assigned once inside invoke; it stays null until then.
     */
    private ParsedQuery normalizedQuery;

    private QueryNormalizationAndValidation(ParsedQuery originalQuery, QuerySchema querySchema, ParsedQueryFieldValidator fieldValidator) {
        this.originalQuery = originalQuery;
        this.fieldValidator = fieldValidator;
        this.querySchema = querySchema;
    }

    public static ParsedQuery normalize(ParsedQuery originalQuery, QuerySchema querySchema, ParsedQueryFieldValidator fieldValidator) {
        QueryNormalizationAndValidation result = new QueryNormalizationAndValidation(originalQuery, querySchema, fieldValidator);
        result.invoke();
        return result.normalizedQuery;
    }

    private void invoke() {
        normalizedQuery = normalizeQuery();
        validateQuery();
    }

    private void validateQuery() {
        fieldValidator.validate(normalizedQuery, querySchema);

        OrderByValidator.validateOrderByOrdering(normalizedQuery, querySchema);
        HavingFilterValidator.checkConditionsForHaving(normalizedQuery, querySchema);
    }

    private ParsedQuery normalizeQuery() {
        // Expansion runs on the already normalized query, so the field references it creates do
        // not pass through FieldNormalization.
        ParsedQuery normalizedUntransformedQuery = FieldNormalization.normalize(originalQuery, querySchema);
        return expandAllField(normalizedUntransformedQuery);
    }

    private ParsedQuery expandAllField(ParsedQuery inputQuery) {
        List<LabeledReference> expandedLabeledReferences = replaceAllField(inputQuery.getFields())
                .collect(Collectors.toList());
        // Only the labeled references change; everything else in the query is carried over by the
        // builder.
        return inputQuery.toBuilder().setLabeledReferences(expandedLabeledReferences).build();
    }

    // Replaces the all-field selector with one reference per top-level schema field
    private Stream<LabeledReference> replaceAllField(Iterable<LabeledReference> queryFields) {
        return StreamSupport.stream(queryFields.spliterator(), false)
                .flatMap(reference -> reference.getValueReference().equals(FieldReference.allField()) ? getAllFieldLabeledReferences() : Stream.of(reference));
    }

    private Stream<LabeledReference> getAllFieldLabeledReferences() {
        // Each top-level schema field becomes a field reference carrying its default label.
        return querySchema.allTopLevelFields().stream()
                .map(field -> LabeledReference.defaultLabel(FieldReference.named(field)));
    }
}
