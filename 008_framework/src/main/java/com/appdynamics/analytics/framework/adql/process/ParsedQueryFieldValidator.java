/*
 * Checks a parsed query against a schema and stops with an ADQLParsingException at the first
 * problem found. validate runs three passes in a fixed order: every value reference the query
 * reports, then the bucketing-depth limit, then the query's filter. All three share one visitor
 * that is both a value-reference visitor and a filter visitor. Field references must exist in the
 * schema, and function arguments are visited before the function itself. Operators and filters are
 * checked against the schema types of their operands. The visitor holds no mutable state, and each
 * call builds a fresh one bound to that query and schema.
 */
package com.appdynamics.analytics.framework.adql.process;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import lombok.RequiredArgsConstructor;

import java.util.Set;

public class ParsedQueryFieldValidator {
    /**
     * Inclusive upper bound on getNumberOfBucketingFunctions: with a limit of 2, a query with 2
     * bucketing functions passes and one with 3 throws.
     */
    private final int maxBucketNestingLevel;
    /**
     * Extra per-function check, invoked after each function's own argument-type check.
     */
    private final FunctionValidator functionValidator;

    public ParsedQueryFieldValidator(int maxBucketNestingLevel, FunctionValidator functionValidator) {
        this.maxBucketNestingLevel = maxBucketNestingLevel;
        this.functionValidator = functionValidator;
    }

    public void validate(ParsedQuery parsedQuery, QuerySchema querySchema) {
        FieldValidatingVisitor visitor = new FieldValidatingVisitor(functionValidator, parsedQuery, querySchema);

        // Only the key set is used, so each distinct key is visited once, however many places in
        // the query it came from.
        Set<ValueReference> valueReferences = parsedQuery.getAllReferencedValueReferencesOfType(ValueReference.class)
                .keySet();

        for(ValueReference valueReference : valueReferences) {
            valueReference.accept(visitor);
        }

        // Runs after reference validation, so an unknown field is reported before an excessive
        // nesting depth.
        if(parsedQuery.getNumberOfBucketingFunctions() > maxBucketNestingLevel)
            throw new ADQLParsingException(String.format("Found [%s] levels of nested bucketing functions, the maximum allowed is [%s]",
                    parsedQuery.getNumberOfBucketingFunctions(), maxBucketNestingLevel));

        // A query without a filter skips this pass; field references inside the filter are
        // validated through the filter visit methods below.
        if(parsedQuery.getFilter() != null)
            parsedQuery.getFilter().accept(visitor);
    }

    /**
     * Every method returns null and reports problems only by throwing, so the Void result carries
     * nothing.
     */
    @RequiredArgsConstructor
    private static class FieldValidatingVisitor extends EmptyContextValueReferenceVisitor<Void> implements FilterVisitor<Void> {
        private final FunctionValidator functionValidator;
        private final ParsedQuery parsedQuery;
        private final QuerySchema querySchema;

        @Override
        public Void visitFieldReference(FieldReference fieldReference) {
            // The all-field selector names no single field and is exempt from the lookup; any
            // other field must be in the schema under its qualified name, though the error shows
            // its default label.
            if(!fieldReference.isAllField() && !querySchema.containsField(fieldReference.getQualifiedName()))
                throw new ADQLParsingException(String.format("Unrecognized field: [%s] not found in schema.",
                        fieldReference.getDefaultLabel()));
            return null;
        }

        @Override
        public Void visitFilterReference(FilterReference filterReference) {
            // Routes the wrapped filter through the same filter checks as a top-level filter.
            return filterReference.getFilter().accept(this);
        }

        @Override
        public Void visitFunctionReference(FunctionReference functionReference) {
            // Arguments are validated first, so an unknown field inside an argument is reported
            // before any argument-type mismatch; a nested function argument recurses back into
            // this method.
            for(ValueReference functionArgument : functionReference.getQueryFunction().getPositionalArguments()) {
                functionArgument.accept(this);
            }

            QueryFunction queryFunction = functionReference.getQueryFunction();
            // The function's built-in argument-type check runs before the pluggable validator.
            queryFunction.validateArgumentTypes(querySchema);
            functionValidator.validate(queryFunction, parsedQuery, querySchema);
            return null;
        }

        @Override
        public Void visitConstantReference(ConstantReference constantReference) {
            return null;
        }

        @Override
        public Void visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
            // Both operands are validated before their types are looked up, so getFieldType below
            // only sees operands that passed the schema checks.
            binaryExpressionReference.getLeft().accept(this);
            binaryExpressionReference.getRight().accept(this);

            EventFieldType leftType = querySchema.getFieldType(binaryExpressionReference.getLeft());
            EventFieldType rightType = querySchema.getFieldType(binaryExpressionReference.getRight());

            // The operator decides which type pairs it accepts; a rejected pair throws with the
            // operator and both type names in the message.
            if(!binaryExpressionReference.getMathOperator().isValidForTypes(leftType, rightType)) {
                throw new ADQLParsingException(String.format("Operator [%s] not valid on field types [%s], [%s]",
                        binaryExpressionReference.getMathOperator(), leftType, rightType));
            }

            return null;
        }

        @Override
        public Void visit(AndFilter filter) {
            filter.getLeft().accept(this);
            filter.getRight().accept(this);
            return null;
        }

        @Override
        public Void visit(CompareFilter filter) {
            // The left side is validated before its type is looked up below.
            filter.getLeftSide().accept(this);

            // Ordering comparisons additionally need a numeric or datetime field; the
            // constant-compatibility check after it applies to EQ and NEQ as well.
            validateComparisonFieldAndType(filter);
            filter.getValue().validateCanCompareToType(querySchema.getFieldType(filter.getLeftSide()));

            return null;
        }

        @Override
        public Void visit(ExistsFilter filter) {
            // Only the referenced value is checked, since an existence test places no constraint
            // on its type.
            filter.getValueReference().accept(this);
            return null;
        }

        @Override
        public Void visit(LikeFilter filter) {
            filter.getLeftSide().accept(this);
            // Pattern matching needs a string-typed field.
            validateFieldAndType(filter.getLeftSide(), EventFieldType.STRING_EVENT_FIELD_TYPES);
            return null;
        }

        @Override
        public Void visit(ListFilter filter) {
            // The left side is validated first, so its type lookup below is for a known reference.
            filter.getLeftSide().accept(this);

            EventFieldType fieldType = querySchema.getFieldType(filter.getLeftSide());
            // Every listed constant is checked against the same left-side type; an empty list
            // passes.
            for(ConstantReference value : filter.getValues()) {
                value.validateCanCompareToType(fieldType);
            }
            return null;
        }

        @Override
        public Void visit(NotFilter filter) {
            filter.getFilter().accept(this);
            return null;
        }

        @Override
        public Void visit(OrFilter filter) {
            filter.getLeft().accept(this);
            filter.getRight().accept(this);
            return null;
        }

        @Override
        public Void visit(RangeFilter filter) {
            filter.getLeftSide().accept(this);
            // Ranges need a numeric or datetime field, the same set as ordering comparisons.
            validateFieldAndType(filter.getLeftSide(), EventFieldType.NUMERIC_AND_DATETIME_EVENT_FIELD_TYPES);
            return null;
        }

        @Override
        public Void visit(RegExpFilter filter) {
            filter.getLeftSide().accept(this);
            // As with LIKE, regular-expression matching needs a string-typed field.
            validateFieldAndType(filter.getLeftSide(), EventFieldType.STRING_EVENT_FIELD_TYPES);
            return null;
        }

        @Override
        public Void visit(NestedFilter filter) {
            return null;
        }

        private void validateFieldAndType(ValueReference valueReference, Set<EventFieldType> validFieldTypes) {
            // The default template has two %s slots, filled with the reference and the allowed
            // type set.
            validateFieldAndType(valueReference, validFieldTypes, "Expecting field [%s] to be of type(s) [%s]");
        }

        // Ordering comparisons (anything but EQ/NEQ) need a numeric or datetime field
        private void validateComparisonFieldAndType(CompareFilter filter) {
            if(!filter.getComparison().equals(Comparison.EQ) && !filter.getComparison().equals(Comparison.NEQ)) {
                // The doubled %%s survives this first format as %s, leaving a template for the
                // three-argument overload to fill. For example, if getStringValue returns ">", the
                // template becomes "For [>] comparison, expecting field [%s] to be of type(s)
                // [%s]".
                validateFieldAndType(filter.getLeftSide(), EventFieldType.NUMERIC_AND_DATETIME_EVENT_FIELD_TYPES,
                        String.format("For [%s] comparison, expecting field [%%s] to be of type(s) [%%s]", filter.getComparison().getStringValue()));
            }
        }

        /**
         * The message must contain exactly two %s slots, taking the reference and then
         * validFieldTypes.
         */
        private void validateFieldAndType(ValueReference valueReference, Set<EventFieldType> validFieldTypes, String message) {
            EventFieldType fieldType = querySchema.getFieldType(valueReference);
            if(!validFieldTypes.contains(fieldType)) {
                throw new ADQLParsingException(String.format(message, valueReference, validFieldTypes));
            }
        }
    }
}
