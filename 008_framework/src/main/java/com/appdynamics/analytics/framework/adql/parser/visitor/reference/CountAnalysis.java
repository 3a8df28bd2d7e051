/*
 * Decides whether a value reference or a query function is a count function and records which one.
 * Both analyze overloads use stateless singleton visitors. A value reference is checked only at
 * its top level, and a function reference found there is handed to the query-function overload.
 * That overload yields a result holding the function for a CountFunction, and the shared empty
 * default otherwise.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.function.CountFunction;
import com.appdynamics.analytics.framework.adql.parser.function.DefaultQueryFunctionVisitor;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

import java.util.Optional;

/**
 * Holds the result of testing if a field or a function is a Count.
 */
public class CountAnalysis
{
	/**
	 * Shared empty result; both isCount and isAllCount are false for it.
	 */
	public static final CountAnalysis DEFAULT_COUNT_RESULT = new CountAnalysis(Optional.empty());

	private final Optional<CountFunction> countFunction;

	private CountAnalysis(final Optional<CountFunction> countFunction)
	{
		this.countFunction = countFunction;
	}

	public boolean isCount()
	{
		return countFunction.isPresent();
	}

	public boolean isAllCount()
	{
		// True only when a count function is present and that function reports itself as an
		// all-count.
		return countFunction.isPresent() && countFunction.get().isAllCount();
	}

	public Optional<CountFunction> getCountFunction()
	{
		return countFunction;
	}

	public static CountAnalysis analyze(ValueReference valueReference)
	{
		return CountVisitor.visit(valueReference);
	}

	public static CountAnalysis analyze(QueryFunction queryFunction)
	{
		return QueryFunctionCountVisitor.visit(queryFunction);
	}

	private static class QueryFunctionCountVisitor extends DefaultQueryFunctionVisitor<CountAnalysis, Void>
	{
		private static final QueryFunctionCountVisitor INSTANCE = new QueryFunctionCountVisitor();

		public static CountAnalysis visit(QueryFunction queryFunction)
		{
			// This visitor does not use its context, so null is passed.
			return INSTANCE.visit(queryFunction, null);
		}

		/**
		 * Any function visit that reaches visitFunction reports not-a-count; only
		 * visitCountFunction reports one.
		 */
		@Override
		public CountAnalysis visitFunction(final QueryFunction function, final Void emptyContext)
		{
			return CountAnalysis.DEFAULT_COUNT_RESULT;
		}

		@Override
		public CountAnalysis visitCountFunction(final CountFunction countFunction, final Void emptyContext)
		{
			return new CountAnalysis(Optional.of(countFunction));
		}
	}

	/**
	 * Anything other than a function reference yields the default, because this visitor does not
	 * recurse. That includes a binary expression that wraps a count function.
	 */
	private static class CountVisitor extends DefaultEmptyContextValueReferenceVisitor<CountAnalysis>
	{
		private static final CountVisitor INSTANCE = new CountVisitor();

		public static CountAnalysis visit(ValueReference valueReference)
		{
			return valueReference.accept(INSTANCE);
		}

		@Override
		protected CountAnalysis defaultValue()
		{
			return DEFAULT_COUNT_RESULT;
		}

		@Override
		public CountAnalysis visitFunctionReference(final FunctionReference functionReference)
		{
			return analyze(functionReference.getQueryFunction());
		}

	}
}
