/*
 * Base for value-reference visitors in which every visit method throws the exception built by
 * exception(context). A subclass overrides only the node kinds it supports, and any other kind
 * fails with that exception instead of producing a result.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.ADQLException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

public abstract class ExceptionThrowingValueReferenceVisitor<T, Context>
		implements ValueReferenceVisitor<T, Context> {
	/**
	 * Receives the visit's context unchanged; the exception it returns is thrown by the visit
	 * method, never returned to the caller.
	 */
	protected abstract ADQLException exception(Context context);

	@Override
	public T visitFieldReference(FieldReference fieldReference, Context context) {
		throw exception(context);
	}

	@Override
	public T visitFunctionReference(FunctionReference functionReference, Context context) {
		throw exception(context);
	}

	@Override
	public T visitExpressionReference(BinaryExpressionReference binaryExpressionReference, Context context) {
		throw exception(context);
	}

	@Override
	public T visitConstantReference(ConstantReference constantReference, Context context) {
		throw exception(context);
	}

	@Override
	public T visitFilterReference(FilterReference filterReference, Context context) {
		throw exception(context);
	}
}
