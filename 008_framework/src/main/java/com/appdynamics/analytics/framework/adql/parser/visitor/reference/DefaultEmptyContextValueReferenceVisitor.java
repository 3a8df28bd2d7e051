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
public abstract class DefaultEmptyContextValueReferenceVisitor<T> extends EmptyContextValueReferenceVisitor<T>
{
	/**
	 * Used to produce a "default" value for every visitor method
	 *
	 * @return An object of type T
	 */
	protected abstract T defaultValue();

	/**
	 * Each node type, including binary expressions, falls back to defaultValue(). This class
	 * therefore never walks the tree, and a subclass that needs recursion must override the visit
	 * methods.
	 */
	@Override
	public T visitFieldReference(FieldReference fieldReference)
	{
		return defaultValue();
	}

	@Override
	public T visitFunctionReference(FunctionReference functionReference)
	{
		return defaultValue();
	}

	/**
	 * Operands are not visited here. BinaryExpressionTreeVisitor overrides this to walk both
	 * sides.
	 */
	@Override
	public T visitExpressionReference(BinaryExpressionReference binaryExpressionReference)
	{
		return defaultValue();
	}

	@Override
	public T visitConstantReference(ConstantReference constantReference)
	{
		return defaultValue();
	}

	@Override
	public T visitFilterReference(FilterReference filterReference)
	{
		return defaultValue();
	}
}
