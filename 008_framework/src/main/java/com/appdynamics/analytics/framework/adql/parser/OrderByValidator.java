/*
 * Validates the ORDER BY clause of a parsed query against its schema. validateOrderByOrdering
 * first rejects ordering on bucketing functions that cannot be ordered. It then passes every
 * order-by value through a visitor that accepts only sortable fields and orderable single-value
 * functions. For aggregating queries, each order-by that holds no metric aggregation must also
 * match a select field at the same position, so such order-bys must follow the SELECT order. All
 * checks report failure by throwing ADQLParsingException and return nothing on success.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.addl.FieldAttribute;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.OrderBy;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.aggregation.AggregationOrderBy;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LookupReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceFunctionAnalysis;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OrderByValidator {

    /**
     * Checks one order-by value per visit. requiresAggregation decides whether fields under an
     * object or array parent are allowed, and querySchema supplies field metadata and nested-path
     * checks. Every visit that does not throw returns null.
     */
    private static class OrderByValidationVisitor extends EmptyContextValueReferenceVisitor<Void> {
        private final boolean requiresAggregation;

        private final QuerySchema querySchema;

        @Override
        public Void visitFieldReference(FieldReference fieldReference) {
            ReadOnlyFieldMetadata metadata = querySchema.getFieldMetadata(fieldReference);
            if (!ADQLParsingHelper.isFieldSortable(metadata.getFieldType())) {
                throw new ADQLParsingException(String.format("Order by field type [%s] not supported for field [%s]", metadata.getFieldType(), fieldReference.getFieldName()));
            }
            // A field with a parent is orderable only in an aggregating query; a non-aggregating
            // query rejects it.
            if (metadata.hasParent() && !requiresAggregation) {
                throw new ADQLParsingException(String.format("Can't order by field [%s] inside an object or array field.", fieldReference.getFieldName()));
            }
            // Full-text fields are rejected whatever the query kind.
            if (metadata.attributeIsTrue(FieldAttribute.FULLTEXT)) {
                throw new ADQLParsingException(String.format("Can't order on field [%s] because it is a full text field.", fieldReference.getFieldName()));
            }
            return null;
        }

        @Override
        public Void visitFunctionReference(FunctionReference functionReference) {
            // The first test passes a function only if it is a single-valued metric or a
            // transform; anything else is rejected by its public name.
            if (!ADQLParsingHelper.isSingleValueMetricFunction(functionReference) && !functionReference.getQueryFunction().isTransformFunction()) {
                throw new ADQLParsingException(String.format("Can not order by [%s] functions", functionReference.getQueryFunction().getPublicFunctionName()));
            }
            if (functionReference.getQueryFunction().isAggregationFunction() && functionReference.getQueryFunction().asAggregationFunction().hasNestedPath(querySchema)) {
                throw new ADQLParsingException("Can not order on aggregations of nested fields");
            }
            // The remaining checks rely on the function analysis, rejecting values calculated
            // after the query and transforms that need post-processing on an aggregation.
            ValueReferenceFunctionAnalysis analysis = ValueReferenceFunctionAnalysis.analyze(functionReference);

            if (analysis.isCalculatedPostQuery()) {
                throw new ADQLParsingException(String.format("Can not order by [%s] function", analysis.getFunctionName()));
            }
            if (ValueReferenceUtil.requiresPostprocessingOnAggregation(functionReference)) {
                throw new ADQLParsingException(String.format("Can not order by transform of aggregation: [%s]", functionReference.getDefaultLabel()));
            }

            // For a filtered metric, the inner unfiltered function is wrapped in a new
            // FunctionReference and visited with this same visitor, so it must pass every check
            // above as well.
            if (analysis.isFilteredMetric()) {
                new FunctionReference(analysis.getFilteredFunction().getUnfilteredFunction()).accept(this);
            }
            return null;
        }

        @Override
        public Void visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
            // Binary expressions fail only when they need post-processing on an aggregation; their
            // operands are not visited here.
            if (ValueReferenceUtil.requiresPostprocessingOnAggregation(binaryExpressionReference)) {
                throw new ADQLParsingException(String.format("Can not order by a metric expression: [%s]", binaryExpressionReference.getDefaultLabel()));
            }
            return null;
        }

        @Override
        public Void visitConstantReference(ConstantReference constantReference) {
            // Constants and filter references can never be order keys.
            throw new ADQLParsingException(String.format("Can not order by a constant: [%s]", constantReference.getValue()));
        }

        @Override
        public Void visitFilterReference(FilterReference filterReference) {
            throw new ADQLParsingException(String.format("Can not order by a filter: [%s]", filterReference.getFilter()));
        }

        @ConstructorProperties({"requiresAggregation", "querySchema"})
        public OrderByValidationVisitor(boolean requiresAggregation, QuerySchema querySchema) {
            this.requiresAggregation = requiresAggregation;
            this.querySchema = querySchema;
        }
    }

    /**
     * Bucket orderings are checked before the per-value visitor, so an unorderable bucketing
     * function is reported first.
     */
    public static void validateOrderByOrdering(ParsedQuery parsedQuery, QuerySchema querySchema) {
        validateBucketOrderings(parsedQuery, querySchema);

        OrderByValidationVisitor validationVisitor = new OrderByValidationVisitor(parsedQuery.requiresAggregation(), querySchema);
        // Collects the order-bys that contain no metric aggregation, in ORDER BY order; their
        // positions in this list, not in the full ORDER BY, are compared with select positions.
        List<OrderBy> fieldOrderByList = new ArrayList<>();
        for (OrderBy orderBy: parsedQuery.getOrderBy()) {
            orderBy.getValueReference().accept(validationVisitor);
            if (!ValueReferenceUtil.containsMetricAggregation(orderBy.getValueReference())) {
                fieldOrderByList.add(orderBy);
            }
        }

        // Example: SELECT a, b, count(*) ORDER BY b, a gives the list [b, a]; b is first found at
        // select index 1 but sits at list index 0, so the query is rejected. ORDER BY a, b passes.
        if (parsedQuery.requiresAggregation() && !fieldOrderByList.isEmpty()) {
            for (int orderByFieldIndex = 0; orderByFieldIndex < fieldOrderByList.size(); orderByFieldIndex++) {
                ValueReference fieldReference = fieldOrderByList.get(orderByFieldIndex).getValueReference();
                String orderByFieldName = fieldReference.getDefaultLabel();
                int firstSelectFieldFoundIndex = getFirstSelectFieldFoundIndex(parsedQuery, fieldReference);
                // -1 means no select field matched this order-by value.
                if (firstSelectFieldFoundIndex == -1) {
                    throw new ADQLParsingException(String.format("Field [%s] included in the ORDER BY clause has not been included in the select fields list.", orderByFieldName));
                }
                if (firstSelectFieldFoundIndex != orderByFieldIndex) {
                    throw new ADQLParsingException(String.format("Field [%s] included in the ORDER BY clause is not in the same order as it is specified in the SELECT clause", orderByFieldName));
                }
            }
        }
    }

    /**
     * Returns the first select position that matches the order-by value. A function select matches
     * only if it is an aggregation function on that value, and any other select matches by equals
     * rather than identity. Non-aggregation function selects never match, and -1 comes back when
     * nothing matches.
     */
    private static int getFirstSelectFieldFoundIndex(ParsedQuery parsedQuery, ValueReference orderByFieldReference) {
        for (int selectFieldIndex = 0; selectFieldIndex < parsedQuery.getFields().size(); selectFieldIndex++) {
            ValueReference selectField = parsedQuery.getFields().get(selectFieldIndex).getValueReference();

            if (selectField instanceof FunctionReference) {
                QueryFunction function = ((FunctionReference) selectField).getQueryFunction();
                if (function.isAggregationFunction() && function.asAggregationFunction().isOnValueReference(orderByFieldReference)) {
                    return selectFieldIndex;
                }
            } else {
                if (selectField.equals(orderByFieldReference)) {
                    return selectFieldIndex;
                }
            }
        }

        return -1;
    }

    /**
     * Lower-case names of bucketing functions that may have no ORDER BY at their lookup path; it
     * holds only "range".
     */
    private static final Set<String> UNORDERABLE_BUCKETING_FUNCTIONS = ImmutableSet.of("range");

    /**
     * Checks every lookup reference whose function the analysis marks as bucketing; other
     * references are skipped.
     */
    private static void validateBucketOrderings(ParsedQuery parsedQuery, QuerySchema querySchema) {
        ListMultimap<LookupPath, AggregationOrderBy> lookupPathToOrderBy = parsedQuery.getLookupPathToOrderBy(querySchema);

        for (LookupReference lookupReference : parsedQuery.getLookupReferences(querySchema)) {
            ValueReferenceFunctionAnalysis analysis = ValueReferenceFunctionAnalysis.analyze(lookupReference.getValueReference());
            if (analysis.isBucketingFunction()) {
                String functionName = analysis.getFunctionName();
                if (isInvalidBucketOrdering(lookupPathToOrderBy, lookupReference, functionName)) {
                    throw new ADQLParsingException(String.format("Function [%s] does not support ordering", functionName));
                }
            }
        }
    }

    /**
     * The name is lower-cased first, so "RANGE" and "range" are treated alike; the ordering is
     * invalid only when at least one AggregationOrderBy is keyed by this reference's lookup path.
     */
    private static boolean isInvalidBucketOrdering(ListMultimap<LookupPath, AggregationOrderBy> lookupPathToOrderBy, LookupReference lookupReference, String functionName) {
        return UNORDERABLE_BUCKETING_FUNCTIONS.contains(functionName.toLowerCase())
                && !lookupPathToOrderBy.get(lookupReference.getLookupPath()).isEmpty();
    }
}
