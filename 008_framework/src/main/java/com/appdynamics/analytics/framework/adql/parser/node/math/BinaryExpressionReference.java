/*
 * A node for a binary arithmetic expression in a parsed query. It holds a left and a right operand
 * reference and the math operator that joins them, and none of these change after construction.
 * Instances start from from() with no input context, and withQueryInputContext() returns a fresh
 * copy that carries one. When context is present, the label and the friendly string use its raw
 * input text instead of rebuilding text from the operands. Visitors reach the node through the two
 * accept methods, which dispatch to visitExpressionReference without descending into the operands,
 * so any recursion is up to the visitor.
 */
package com.appdynamics.analytics.framework.adql.parser.node.math;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.arithmetic.MathOperator;
import com.appdynamics.analytics.framework.adql.parser.node.QueryInputContext;
import com.appdynamics.analytics.framework.adql.parser.node.field.AbstractValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceVisitor;

public class BinaryExpressionReference extends AbstractValueReference
{
	private final ValueReference left;
	private final ValueReference right;
	private final MathOperator mathOperator;

	private BinaryExpressionReference(ValueReference left, ValueReference right, MathOperator mathOperator)
	{
		this.left = left;
		this.right = right;
		this.mathOperator = mathOperator;
	}

	private BinaryExpressionReference(QueryInputContext queryInputContext, ValueReference left, ValueReference right,
			MathOperator mathOperator)
	{
		super(queryInputContext);
		this.left = left;
		this.right = right;
		this.mathOperator = mathOperator;
	}

	public static BinaryExpressionReference from(ValueReference left, ValueReference right, MathOperator mathOperator)
	{
		return new BinaryExpressionReference(left, right, mathOperator);
	}

	private static EventFieldType getOutputFieldType(MathOperator mathOperator, EventFieldType left,
			EventFieldType right)
	{
		return mathOperator.getFieldType(left, right);
	}

	/**
	 * The result type comes only from the operator applied to the two types passed in. This node's
	 * own operands are not consulted, so callers must resolve their types and pass them.
	 */
	public EventFieldType getOutputFieldType(EventFieldType left, EventFieldType right)
	{
		return mathOperator.getFieldType(left, right);
	}

	@Override
	public String getDefaultLabel()
	{
		// Raw input text takes priority, so the label matches what was typed, including its
		// spacing.
		if (getQueryInputContext().isPresent())
		{
			return getQueryInputContext().get().getRawInputText();
		}
		// Rebuilt without spaces. With operand labels "a" and "b" and an operator string "+", this
		// yields "a+b".
		return String.format("%s%s%s", left.getDefaultLabel(), mathOperator.getOperatorString(), right.getDefaultLabel());
	}

	@Override
	public String getDefaultLookup()
	{
		// Unlike the label, the lookup ignores input context and is always rebuilt from the
		// operand lookups. Two nodes with the same operands and operator therefore share a lookup
		// however they were typed.
		return String.format("%s%s%s", left.getDefaultLookup(), mathOperator.getOperatorString(), right.getDefaultLookup());
	}

	@Override
	public ValueReference withQueryInputContext(QueryInputContext queryInputContext)
	{
		// Returns a new instance instead of changing this one, and reuses the same operands and
		// operator.
		return new BinaryExpressionReference(queryInputContext, left, right, mathOperator);
	}

	@Override
	public <T> T accept(EmptyContextValueReferenceVisitor<T> visitor)
	{
		// The empty-context visitor's two-argument method forwards to its one-argument
		// visitExpressionReference overload.
		return visitor.visitExpressionReference(this, EmptyContextValueReferenceVisitor.EmptyContext.INSTANCE);
	}

	@Override
	public <T, Context> T accept(ValueReferenceVisitor<T, Context> visitor, Context context)
	{
		return visitor.visitExpressionReference(this, context);
	}

	@Override
	public String toString()
	{
		return String.format("BinaryExpressionReference{left=%s, right=%s, mathOperator=%s", left, right, mathOperator);
	}

	@Override
	public String toFriendlyString()
	{
		if (getQueryInputContext().isPresent())
		{
			return getQueryInputContext().get().getRawInputText();
		}
		// Same shape as the rebuilt label, but with single spaces around the operator, for example
		// "a + b".
		return String.format("%s %s %s", left.toFriendlyString(), mathOperator.getOperatorString(),
				right.toFriendlyString());
	}

	public ValueReference getLeft()
	{
		return left;
	}

	public ValueReference getRight()
	{
		return right;
	}

	public MathOperator getMathOperator()
	{
		return mathOperator;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof BinaryExpressionReference))
		{
			return false;
		}
		final BinaryExpressionReference other = (BinaryExpressionReference) o;
		// This check keeps equality symmetric with subclasses that override canEqual to reject
		// plain instances.
		if (!other.canEqual(this))
		{
			return false;
		}
		// Fields held by the superclass must also match before the operands and operator are
		// compared.
		if (!super.equals(o))
		{
			return false;
		}
		final Object this$left = this.getLeft();
		final Object other$left = other.getLeft();
		if (this$left == null ? other$left != null : !this$left.equals(other$left))
		{
			return false;
		}
		final Object this$right = this.getRight();
		final Object other$right = other.getRight();
		if (this$right == null ? other$right != null : !this$right.equals(other$right))
		{
			return false;
		}
		final Object this$mathOperator = this.getMathOperator();
		final Object other$mathOperator = other.getMathOperator();
		if (this$mathOperator == null ? other$mathOperator != null : !this$mathOperator.equals(other$mathOperator))
		{
			return false;
		}
		return true;
	}

	@Override
	protected boolean canEqual(Object other)
	{
		return other instanceof BinaryExpressionReference;
	}

	@Override
	public int hashCode()
	{
		// Folds the superclass hash, left, right and operator in that order, using 59 as the
		// multiplier and 43 for null. These are the same fields that equals compares.
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + super.hashCode();
		final Object $left = this.getLeft();
		result = result * PRIME + ($left == null ? 43 : $left.hashCode());
		final Object $right = this.getRight();
		result = result * PRIME + ($right == null ? 43 : $right.hashCode());
		final Object $mathOperator = this.getMathOperator();
		result = result * PRIME + ($mathOperator == null ? 43 : $mathOperator.hashCode());
		return result;
	}
}
