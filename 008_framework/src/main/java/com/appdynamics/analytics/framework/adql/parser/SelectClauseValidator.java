/*
 * Rejects non-numeric literals in the select clause by running one shared visitor over every
 * labeled value reference of a parsed query; the first non-numeric constant throws
 * ADQLParsingException.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.DefaultEmptyContextValueReferenceVisitor;

public class SelectClauseValidator {
    /**
     * One instance serves all calls; the visitor has no fields, so no state carries over between
     * queries.
     */
    private static final ValueReferenceValidatingVisitor VISITOR = new ValueReferenceValidatingVisitor();

    public static void validateSelectClause(ParsedQuery parsedQuery) {
        parsedQuery.getLabeledReferences()
                .getValueReferences()
                .forEach(VISITOR::validate);
    }

    private SelectClauseValidator() { }


    private static class ValueReferenceValidatingVisitor extends DefaultEmptyContextValueReferenceVisitor<Void> {
        public void validate(ValueReference valueReference) {
            valueReference.accept(this);
        }

        @Override
        protected Void defaultValue() {
            return null;
        }

        @Override
        public Void visitConstantReference(ConstantReference reference) {
            if (!reference.isNumeric()) {
                throw new ADQLParsingException("Non-numeric literals are not allowed in the select clause");
            }

            return null;
        }
    }
}
