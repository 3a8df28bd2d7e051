package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

/**
 * The simplest implementation of the {@link ValueReferenceVisitor} interface. It will produce a default
 * return value for every visitor method by passing it to the {@code defaultValue()} method.
 *
 * This will simplify writing visitors when you are implementing a search for a particular type of node in the tree.
 * Otherwise, you would need to write a lot of identical empty generated methods like {@code visitFilterReference}.
 *
 * @param <T> The return type of every visitor method
 */
public abstract class DefaultValueReferenceVisitor<T, Context> implements ValueReferenceVisitor<T, Context>
{
	/**
	 * Used to produce a "default" value for every visitor method
	 *
	 * @return An object of type T
	 */
	protected abstract T defaultValue(Context ctx);

	/**
	 * Each method hands its context unchanged to defaultValue, so a subclass can build the default
	 * from it. None of these methods descends into child nodes.
	 */
	@Override
	public T visitFieldReference(FieldReference fieldReference, Context ctx)
	{
		return defaultValue(ctx);
	}

	@Override
	public T visitFunctionReference(FunctionReference functionReference, Context ctx)
	{
		return defaultValue(ctx);
	}

	/**
	 * Operands are not visited. A visitor that must reach nodes inside expressions has to override
	 * this and call accept on both sides with a context of its own choosing.
	 */
	@Override
	public T visitExpressionReference(BinaryExpressionReference binaryExpressionReference, Context ctx)
	{
		return defaultValue(ctx);
	}

	@Override
	public T visitConstantReference(ConstantReference constantReference, Context ctx)
	{
		return defaultValue(ctx);
	}

	@Override
	public T visitFilterReference(FilterReference filterReference, Context ctx)
	{
		return defaultValue(ctx);
	}
}
