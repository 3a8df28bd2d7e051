/*
 * Builds the additive inverse of a value as the product of the constant negative one and that
 * value, so negation reuses ordinary multiplication nodes.
 */
package com.appdynamics.analytics.framework.adql.parser.node.math;

import com.appdynamics.analytics.framework.adql.parser.arithmetic.MathOperator;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

public class MathExpressionFactory
{
	public static ValueReference additiveInverse(ValueReference valueReference)
	{
		return BinaryExpressionReference
				.from(ConstantReference.negativeOne(), valueReference, MathOperator.MULTIPLICATION);
	}
}
