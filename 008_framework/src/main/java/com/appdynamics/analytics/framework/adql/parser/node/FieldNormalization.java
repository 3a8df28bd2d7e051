/*
 * Rewrites every field reference in a parsed query into its schema-normalized and concatenated
 * form, and returns the new query. normalize first gathers the qualified names of all field
 * references, so the concatenator sees them together. It then hands normalizeFieldReference to
 * ParsedQueryValueReplacement, which applies it to each field.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * Handles normalizing field names referenced by the ADQL query.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FieldNormalization {

    private final ParsedQuery parsedQuery;
    private final QuerySchema querySchema;
    private final SchemaBasedQualifiedNameConcatenator concatenator;

    public static ParsedQuery normalize(ParsedQuery parsedQuery, QuerySchema querySchema) {
        // Names are gathered before any rewriting, so the concatenator works from the names as
        // written in the query, not from normalized ones.
        final List<QualifiedName> allNames = parsedQuery.getAllReferencedValueReferencesOfType(FieldReference.class)
            .keySet()
            .stream()
            .map(FieldReference::getQualifiedName)
            .collect(Collectors.toList());

        final SchemaBasedQualifiedNameConcatenator concatenator =
            new SchemaBasedQualifiedNameConcatenator(
                querySchema,
                allNames);

        return new FieldNormalization(parsedQuery, querySchema, concatenator)
            .normalizedQuery();
    }

    private ParsedQuery normalizedQuery() {
        return ParsedQueryValueReplacement.replaceFields(parsedQuery, this::normalizeFieldReference);
    }

    private FieldReference normalizeFieldReference(final FieldReference fieldReference) {
        // References for which isAllField is true come back as the same object, with no schema
        // lookup.
        if (fieldReference.isAllField()) {
            return fieldReference;
        }

        final QualifiedName normalizedFieldName =
            querySchema.normalizeFieldName(fieldReference.getQualifiedName());

        // Concatenation runs on the name after normalizeFieldName, not on the name as written.
        final QualifiedName concatenatedFieldName =
            concatenator.inferConcatenatedNames(normalizedFieldName);

        return FieldReference.named(concatenatedFieldName);
    }
}
