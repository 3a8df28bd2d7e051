package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

/**
 * An extension of {@link ValueReferenceVisitor} that doesn't take a {@code Context} parameter. Good
 * for applications that don't need contextual information during visitation.
 *
 * @param <T> The return type of all visitor methods in the interface
 */
public abstract class EmptyContextValueReferenceVisitor<T> implements ValueReferenceVisitor<T, EmptyContextValueReferenceVisitor.EmptyContext>
{
	/**
	 * Only defining one enumerator {@code INSTANCE} so that callers may pass this to {@code accept}.
	 */
	public enum EmptyContext
	{
		/**
		 * The only enumerator so the enum type behaves like an object
		 */
		INSTANCE
	};

	/**
	 * Visits a reference to a field in the ADQL query. Calls the simpler, context-free
	 * {@code visitFieldReference} overload.
	 *
	 * @param fieldReference the field reference being visited
	 * @param emptyContext the value {@code INSTANCE} which was passed to {@code accept(visitor,EmptyContext.INSTANCE)} to begin the visitation
	 * @return type T per the generic argument to the visitor class
	 */
	@Override
	public T visitFieldReference(FieldReference fieldReference, EmptyContext emptyContext)
	{
		// The context argument is ignored, so a null passed through accept(visitor, context)
		// behaves the same as EmptyContext.INSTANCE. Subclasses implement the one-argument form,
		// and overriding this one would bypass it.
		return visitFieldReference(fieldReference);
	}

	/**
	 * Visits a function call-style reference in the ADQL query. For example, {@code select avg(foo) from bar}.
	 * Calls the simpler, context-free {@code visitFunctionReference} overload.
	 *
	 * @param functionReference the function reference being visited
	 * @param emptyContext the value {@code INSTANCE} which was passed to {@code accept(visitor,EmptyContext.INSTANCE)} to begin the visitation
	 * @return type T per the generic argument to the visitor class
	 */
	@Override
	public T visitFunctionReference(FunctionReference functionReference, EmptyContext emptyContext)
	{
		// The function's arguments are not visited here. Any descent into them is up to the
		// one-argument overload, as MathExpressionValidator does for transform functions.
		return visitFunctionReference(functionReference);
	}

	/**
	 * Visits an expression reference in the ADQL query. For example, {@code select foo+bar from baz}.
	 * Calls the simpler, context-free {@code visitExpressionReference} overload.
	 *
	 * @param binaryExpressionReference the binary expression reference being visited
	 * @param emptyContext the value {@code INSTANCE} which was passed to {@code accept(visitor,EmptyContext.INSTANCE)} to begin the visitation
	 * @return type T per the generic argument to the visitor class
	 */
	@Override
	public T visitExpressionReference(BinaryExpressionReference binaryExpressionReference, EmptyContext emptyContext)
	{
		// Forwards without touching the operands, so whether both sides are visited depends on the
		// one-argument overload. BinaryExpressionTreeVisitor visits both sides, while
		// DefaultEmptyContextValueReferenceVisitor visits neither.
		return visitExpressionReference(binaryExpressionReference);
	}

	/**
	 * Visits a constant reference in the ADQL query. For example, {@code select 1+2 from bar}.
	 * Calls the simpler, context-free {@code visitConstantReference} overload.
	 *
	 * @param constantReference the constant reference being visited
	 * @param emptyContext the value {@code INSTANCE} which was passed to {@code accept(visitor,EmptyContext.INSTANCE)} to begin the visitation
	 * @return type T per the generic argument to the visitor class
	 */
	@Override
	public T visitConstantReference(ConstantReference constantReference, EmptyContext emptyContext)
	{
		// A constant has no child nodes, so forwarding is the whole visit.
		return visitConstantReference(constantReference);
	}

	/**
	 * Visits a qualified reference to a filter field in the ADQL query. Calls the simpler, context-free
	 * {@code visitFilterReference} overload.
	 *
	 * @param filterReference the filter reference that is being visited
	 * @param emptyContext the value {@code INSTANCE} which was passed to {@code accept(visitor,EmptyContext.INSTANCE)} to begin the visitation
	 * @return type T per the generic argument to the visitor class
	 */
	@Override
	public T visitFilterReference(FilterReference filterReference, EmptyContext emptyContext)
	{
		// A visitor that rejects filters throws from the one-argument overload. The exception then
		// surfaces from whichever accept call started the visit.
		return visitFilterReference(filterReference);
	}

	/**
	 * Visits a reference to a field in the ADQL query.
	 *
	 * @param fieldReference the field reference being visited
	 * @return type T per the generic argument to the visitor class
	 */
	public abstract T visitFieldReference(FieldReference fieldReference);

	/**
	 * Visits a function call-style reference in the ADQL query. For example, {@code select avg(foo) from bar}
	 *
	 * @param functionReference the function reference being visited
	 * @return type T per the generic argument to the visitor class
	 */
	public abstract T visitFunctionReference(FunctionReference functionReference);

	/**
	 * Visits an expression reference in the ADQL query. For example, {@code select foo+bar from baz}
	 *
	 * @param binaryExpressionReference the binary expression reference being visited
	 * @return type T per the generic argument to the visitor class
	 */
	public abstract T visitExpressionReference(BinaryExpressionReference binaryExpressionReference);

	/**
	 * Visits a constant reference in the ADQL query. For example, {@code select 1+2 from bar}.
	 *
	 * @param constantReference the constant reference being visited
	 * @return type T per the generic argument to the visitor class
	 */
	public abstract T visitConstantReference(ConstantReference constantReference);

	/**
	 * Visits a qualified reference to a filter field in the ADQL query.
	 *
	 * @param filterReference the filter reference that is being visited
	 * @return type T per the generic argument to the visitor class
	 */
	public abstract T visitFilterReference(FilterReference filterReference);

}
