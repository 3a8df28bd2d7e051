/*
 * Static helpers that classify a value reference by walking its tree with two shared visitors: one
 * checks for a metric aggregation, the other for a transform function. containsMetricAggregation
 * covers both a reference that is itself a metric function and a metric nested inside binary
 * expressions or transform arguments.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

/**
 * General functions for common operations on {@link ValueReference}.
 */
public class ValueReferenceUtil {

	/**
	 * Both visitors keep no fields, so one instance of each is shared across all calls.
	 */
	private static final ContainsTransformFunctionReferenceVisitor IS_TRANSFORM_FIELD_VISITOR = new ContainsTransformFunctionReferenceVisitor();
	private static final ContainsMetricAggregationVisitor CONTAINS_METRIC_AGGREGATION_VISITOR = new ContainsMetricAggregationVisitor();

	/**
	 * @return True if the reference contains a metric aggregation function in its expression tree.
	 */
	public static boolean containsMetricAggregation(ValueReference reference) {
		// A top-level metric function passes the first check. An expression such as m(x) + 1,
		// where m is a metric function, fails the first check but passes the second, because the
		// visitor finds m in the left operand.
		return ValueReferenceFunctionAnalysis.analyze(reference).isMetricFunction()
				|| requiresPostprocessingOnAggregation(reference);
	}

	/**
	 * Helper for whether a value reference (or expression of value references) that is not itself a metric
	 * function contains a metric aggregation and so needs postprocessing
	 *
	 * @param valueReference Input value reference
	 * @return if postprocessing for query representation after aggregation will occur
	 */
	public static boolean requiresPostprocessingOnAggregation(ValueReference valueReference) {
		// Because of the negation, this is false for a reference that is itself a metric function,
		// even though the visitor alone would return true for it.
		return !ValueReferenceFunctionAnalysis.analyze(valueReference).isMetricFunction() &&
				valueReference.accept(CONTAINS_METRIC_AGGREGATION_VISITOR);
	}

	public static boolean isAllField(ValueReference valueReference) {
		// Only a FieldReference can count as the all-field; any other reference kind returns
		// false.
		return valueReference instanceof FieldReference && ((FieldReference) valueReference).isAllField();
	}

	public static boolean isTransformFunctionField(ValueReference valueReference) {
		// True for a transform function at the top, or inside either operand of a binary
		// expression at any depth; a transform's own arguments are not searched.
		return valueReference.accept(IS_TRANSFORM_FIELD_VISITOR);
	}

	public static boolean isFieldOrTransform(ValueReference valueReference) {
		return valueReference instanceof FieldReference
				|| isTransformFunctionField(valueReference);
	}

	private ValueReferenceUtil() {
	}

	private static class ContainsMetricAggregationVisitor extends DefaultEmptyContextValueReferenceVisitor<Boolean> {

		@Override
		protected Boolean defaultValue() {
			return false;
		}

		@Override
		public Boolean visitFunctionReference(FunctionReference functionReference) {
			// Metric functions count at once; transforms are searched through their positional
			// arguments, so a metric wrapped in a transform still counts.
			if (functionReference.getQueryFunction().isMetricFunction()) {
				return true;
			} else if (functionReference.getQueryFunction().isTransformFunction()) {
				return functionReference.getQueryFunction()
						.getPositionalArguments()
						.stream()
						.anyMatch(argument -> argument.accept(this));
			} else {
				// Any other function returns false even if its arguments hold a metric.
				return false;
			}
		}

		@Override
		public Boolean visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
			// Short-circuit OR: the right operand is visited only when the left has no metric
			// aggregation.
			return binaryExpressionReference.getLeft().accept(this) || binaryExpressionReference.getRight().accept(this);
		}
	}

	private static class ContainsTransformFunctionReferenceVisitor extends DefaultEmptyContextValueReferenceVisitor<Boolean> {

		@Override
		protected Boolean defaultValue() {
			return false;
		}

		@Override
		public Boolean visitFunctionReference(FunctionReference functionReference) {
			// Only the function's own kind is checked here; its arguments are not visited.
			return functionReference.getQueryFunction().isTransformFunction();
		}

		@Override
		public Boolean visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
			return binaryExpressionReference.getLeft().accept(this) || binaryExpressionReference.getRight().accept(this);
		}
	}

}
