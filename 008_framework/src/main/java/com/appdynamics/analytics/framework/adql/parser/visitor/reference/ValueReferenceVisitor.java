/*
 * Declares a generic visitor over the five kinds of value reference in a parsed query: field,
 * function, binary expression, constant and filter. Each method receives the node plus a
 * caller-defined context and returns a T, so one traversal shape can compute any per-node result.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

public interface ValueReferenceVisitor<T, Context> {
    T visitFieldReference(FieldReference fieldReference, Context context);
    T visitFunctionReference(FunctionReference functionReference, Context context);
    T visitExpressionReference(BinaryExpressionReference binaryExpressionReference, Context context);
    T visitConstantReference(ConstantReference constantReference, Context context);
    T visitFilterReference(FilterReference filterReference, Context context);
}
