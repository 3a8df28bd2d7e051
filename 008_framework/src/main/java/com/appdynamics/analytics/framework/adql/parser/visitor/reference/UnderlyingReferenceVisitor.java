/*
 * Strips one layer of function wrapping from a value reference. A function reference is replaced
 * by its aggregation input, field, expression and constant references come back unchanged, and
 * filter references throw. Only one level is removed.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

/**
 * Returns the underlying base ValueReference for a given ValueReference.  For instance, the underlying ValueReference
 * for "AVG(num_requests)" would be "num_requests"
 */
class UnderlyingReferenceVisitor extends EmptyContextValueReferenceVisitor<ValueReference> {

    @Override
    public ValueReference visitFieldReference(final FieldReference fieldReference) {
        return fieldReference;
    }

    @Override
    public ValueReference visitFunctionReference(final FunctionReference functionReference) {
        // The input is returned without being visited again, so if it is itself a function, that
        // inner function is returned as is.
        return functionReference.getQueryFunction().asAggregationFunction().getInputValueReference();
    }

    @Override
    public ValueReference visitExpressionReference(final BinaryExpressionReference binaryExpressionReference) {
        // Expressions are returned whole rather than split into operands, so an expression over
        // several fields has no single underlying field.
        return binaryExpressionReference;
    }

    @Override
    public ValueReference visitConstantReference(final ConstantReference constantReference) {
        return constantReference;
    }

    @Override
    public ValueReference visitFilterReference(final FilterReference filterReference) {
        // Callers must keep filter references away from this visitor, since it has no underlying
        // value to return for them.
        throw new ADQLIllegalStateException("FilterReference objects do not have underlying fields");
    }
}
