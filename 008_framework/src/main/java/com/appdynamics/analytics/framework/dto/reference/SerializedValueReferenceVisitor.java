/*
 * Declares one visit overload per SerializedValueReference subtype. Each subtype's accept calls
 * the overload matching its own type, passes through a caller-supplied context, and returns the
 * visitor's result type T.
 */
package com.appdynamics.analytics.framework.dto.reference;

import com.appdynamics.analytics.framework.dto.reference.filter.SerializedFilterReference;

public interface SerializedValueReferenceVisitor<T, Context> {

    T visit(SerializedFieldReference fieldReference, Context context);

    T visit(SerializedConstantReference constantReference, Context context);

    T visit(SerializedPairConstantReference pairConstantReference, Context context);

    T visit(SerializedExpressionReference expressionReference, Context context);

    T visit(SerializedFilterReference filterReference, Context context);

    T visit(SerializedFunction function, Context context);
}
