/*
 * Rejects math expressions that mix aggregate and non-aggregate values, or that contain filters or
 * unsupported functions. validate runs a fresh ValidatorVisitor over the tree. Because that
 * visitor extends BinaryExpressionTreeVisitor, each binary node recurses into its left operand and
 * then its right, and leaves set one of two flags. The flags are compared only after the whole
 * walk, so the mixing error is raised once both kinds have appeared anywhere in the tree.
 */
package com.appdynamics.analytics.framework.adql.parser.node.math;

import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingHelper;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

public class MathExpressionValidator
{
	public static void validate(ValueReference valueReference, String labelForErrorOutput)
	{
		if (ValidatorVisitor.isInvalidExpression(valueReference))
		{
			throw new ADQLParsingException(String
					.format("Aggregate and non-aggregate values cannot be mixed in math expressions: [%s]",
							labelForErrorOutput));
		}
	}

	private MathExpressionValidator()
	{

	}

	private static class ValidatorVisitor extends BinaryExpressionTreeVisitor<Void>
	{
		private boolean hasAggregateValues = false;
		private boolean hasNonAggregateValues = false;

		static boolean isInvalidExpression(ValueReference valueReference)
		{
			// A new visitor is made for each call, because the flags are mutable state that would
			// otherwise carry over between expressions.
			ValidatorVisitor validatorVisitor = new ValidatorVisitor();
			valueReference.accept(validatorVisitor);
			return validatorVisitor.hasNonAggregateValues && validatorVisitor.hasAggregateValues;
		}

		/**
		 * Constants fall through to this default and set neither flag, so an expression made only
		 * of constants passes.
		 */
		@Override
		protected Void defaultValue()
		{
			return null;
		}

		@Override
		public Void visitFieldReference(final FieldReference fieldReference)
		{
			hasNonAggregateValues = true;
			return null;
		}

		@Override
		public Void visitFunctionReference(final FunctionReference functionReference)
		{
			// There are three cases. Single-value metric functions count as aggregates. Transform
			// functions are transparent: their positional arguments are walked, so a field inside
			// one still marks the expression as non-aggregate. Any other function fails
			// immediately.
			if (ADQLParsingHelper.isSingleValueMetricFunction(functionReference))
			{
				hasAggregateValues = true;
			}
			else if (functionReference.getQueryFunction().isTransformFunction())
			{
				functionReference.getQueryFunction().getPositionalArguments().forEach(arg -> {
					arg.accept(this);
				});
			}
			else
			{
				throw new ADQLParsingException(String.format("Cannot perform math expression on [%s] functions",
						functionReference.getQueryFunction().getPublicFunctionName()));
			}
			return null;
		}

		@Override
		public Void visitFilterReference(final FilterReference filterReference)
		{
			throw new ADQLParsingException("Filters can not be used in math expressions");
		}
	}

}
