package com.appdynamics.analytics.framework.adql.parser.node.math;

import com.appdynamics.analytics.framework.adql.parser.visitor.reference.DefaultEmptyContextValueReferenceVisitor;

/**
 * Recursively accept visits to the tree. The methods you override can choose to recurse or not.
 */
public abstract class BinaryExpressionTreeVisitor<T> extends DefaultEmptyContextValueReferenceVisitor<T>
{

	/**
	 * By default, recurse.
	 */
	@Override
	public T visitExpressionReference(BinaryExpressionReference binaryExpressionReference)
	{
		// Post-order walk: left operand, then right, then this node. Child results are discarded,
		// so subclasses must collect state in fields.
		binaryExpressionReference.getLeft().accept(this);
		binaryExpressionReference.getRight().accept(this);
		return doVisitBinary(binaryExpressionReference);
	}

	/**
	 * Runs after both operands have been visited. It returns defaultValue() unless overridden.
	 */
	protected T doVisitBinary(BinaryExpressionReference binaryExpressionReference)
	{
		return defaultValue();
	}
}
