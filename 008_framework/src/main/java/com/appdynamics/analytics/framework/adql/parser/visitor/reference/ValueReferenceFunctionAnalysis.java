package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.ADQLParsingHelper;
import com.appdynamics.analytics.framework.adql.parser.function.AggregationFunction;
import com.appdynamics.analytics.framework.adql.parser.function.FilteredFunction;
import com.appdynamics.analytics.framework.adql.parser.function.FunnelHandlerFunction;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.function.TermsFunction;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

import javax.annotation.Nullable;

/**
 * Analysis of a {@link ValueReference} for query functions.
 */
public class ValueReferenceFunctionAnalysis {

	/**
	 * Null whenever the analyzed reference is not a function reference.
	 */
	private final QueryFunction queryFunction;

	/**
	 * Analyze the given value reference
	 *
	 * @param valueReference The value reference to analyze
	 * @return The function analysis for the given value reference
	 */
	public static ValueReferenceFunctionAnalysis analyze(ValueReference valueReference) {
		// Only visitFunctionReference stores a function; every other kind leaves it null.
		final FunctionAnalyzerValueReferenceVisitor visitor = new FunctionAnalyzerValueReferenceVisitor();
		valueReference.accept(visitor);
		return new ValueReferenceFunctionAnalysis(visitor.queryFunction);
	}

	/**
	 * @return The function name of the query function.
	 * It's null if it's not a function reference
	 */
	@Nullable
	public String getFunctionName() {
		return queryFunction == null ? null : queryFunction.getFunctionName();
	}

	@Nullable
	public String getPublicFunctionName() {
		return queryFunction == null ? null : queryFunction.getPublicFunctionName();
	}

	/**
	 * @return True if value reference is a function reference and it is an aggregation function
	 * (metric or bucketing).
	 */
	public boolean isAggregationFunction() {
		return this.isMetricFunction() || this.isBucketingFunction();
	}

	/**
	 * @return True if value reference is a function reference and it's a bucketing function
	 */
	public boolean isBucketingFunction() {
		return queryFunction != null && queryFunction.isBucketingFunction();
	}

	/**
	 * @return True if value reference is a function reference and it's a metric function
	 */
	public boolean isMetricFunction() {
		return queryFunction != null && queryFunction.isMetricFunction();
	}

	/**
	 * @return True if value reference is a function reference and it's a transform function
	 */
	public boolean isTransformFunction() {
		return queryFunction != null && queryFunction.isTransformFunction();
	}

	/**
	 * @return The underlying query function or null if it's not a function
	 */
	@Nullable
	public QueryFunction getFunction() {
		return queryFunction;
	}

	/**
	 * Returns the query function as an aggregation function.
	 *
	 * @return The query function as an aggregation function
	 */
	public AggregationFunction getAggregationFunction() {
		// Throws NullPointerException when the reference was not a function.
		return queryFunction.asAggregationFunction();
	}

	public FunnelHandlerFunction getFunnel() {
		// Unchecked cast: it gives null when there is no function, and throws ClassCastException
		// for any other function type.
		return (FunnelHandlerFunction) queryFunction;
	}

	/**
	 * @return True if this function is a filtered metric
	 */
	public boolean isFilteredMetric() {
		// Matches on the internal function name, not the public one.
		return queryFunction != null && "filter".equals(getFunctionName());
	}

	/**
	 * @return True if this function is a funnel
	 */
	public boolean isFunnel() {
		return queryFunction != null && "funnel".equals(getFunctionName());
	}

	/**
	 * @return True if this function is a series
	 */
	public boolean isSeries() {
		return queryFunction != null && "series".equals(getFunctionName());
	}

	/**
	 * @return True if this function is a terms
	 */
	public boolean isTerms() {
		return queryFunction != null && "terms".equals(getFunctionName());
	}

	/**
	 * @return The cast terms function
	 */
	public TermsFunction getTerms() {
		// Unchecked cast, as in getFunnel.
		return (TermsFunction) queryFunction;
	}

	/**
	 * @return True if this is a function that is calculated after the query
	 */
	public boolean isCalculatedPostQuery() {
		// The null check keeps the helper from ever being called without a function.
		return queryFunction != null && ADQLParsingHelper.isCalculatedPostQuery(queryFunction);
	}

	/**
	 * Cast the query function to a filtered function. This will throw
	 * an IllegalStateException if the query function is not a filter function
	 *
	 * @return The query function typecast as a filtered function
	 */
	public FilteredFunction getFilteredFunction() {
		// Only the name is checked; the cast still assumes a function named "filter" is a
		// FilteredFunction.
		if (isFilteredMetric()) {
			return (FilteredFunction) queryFunction;
		}
		throw new IllegalStateException("Not a filtered function");
	}

	public QueryFunction getQueryFunction() {
		return this.queryFunction;
	}

	private ValueReferenceFunctionAnalysis(QueryFunction queryFunction) {
		this.queryFunction = queryFunction;
	}

	/**
	 * Keeps the function from the last function reference visited.
	 */
	private static class FunctionAnalyzerValueReferenceVisitor extends DefaultEmptyContextValueReferenceVisitor<Void> {
		private QueryFunction queryFunction;

		@Override
		protected Void defaultValue() {
			return null;
		}

		@Override
		public Void visitFunctionReference(FunctionReference functionReference) {
			this.queryFunction = functionReference.getQueryFunction();
			return null;
		}
	}
}
