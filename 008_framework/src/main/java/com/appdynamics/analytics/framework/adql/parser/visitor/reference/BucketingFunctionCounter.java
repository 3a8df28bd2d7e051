/*
 * Counts the given references that are bucketing functions. One visitor is shared across the loop
 * so the count accumulates, and an empty iterable gives zero.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

public class BucketingFunctionCounter
{
	public static int countBucketingFunctions(Iterable<ValueReference> valueReferences)
	{
		Visitor visitor = new Visitor();
		for (ValueReference valueReference : valueReferences)
		{
			valueReference.accept(visitor);
		}
		return visitor.numBucketingFunctions;
	}

	private BucketingFunctionCounter()
	{

	}

	/**
	 * Only top-level function references are checked. Binary expressions and function arguments
	 * fall to the default and are not descended into, so a bucketing function nested inside one is
	 * not counted.
	 */
	private static class Visitor extends DefaultEmptyContextValueReferenceVisitor<Void>
	{
		private int numBucketingFunctions = 0;

		@Override
		protected Void defaultValue()
		{
			return null;
		}

		@Override
		public Void visitFunctionReference(final FunctionReference functionReference)
		{
			if (functionReference.getQueryFunction().isBucketingFunction())
			{
				numBucketingFunctions++;
			}
			return null;
		}
	}
}
