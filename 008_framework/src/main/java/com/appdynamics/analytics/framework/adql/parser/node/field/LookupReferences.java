/*
 * Pairs each value reference of an ordered list with a LookupPath and exposes the result as an
 * immutable List through ForwardingList. Bucketing functions, funnels and plain fields each add a
 * bucket level to a running prefix, so every later reference nests under the earlier ones.
 * References holding a metric aggregation get a leaf path, or a count suffix, under the current
 * prefix and do not move it, so the input order shapes every path. flattenMetricExpressions then
 * expands references that need postprocessing into one entry per metric function in their
 * expression, each under the parent's path.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.parser.function.AggregationFunction;
import com.appdynamics.analytics.framework.adql.parser.function.FunnelHandlerFunction;
import com.appdynamics.analytics.framework.adql.parser.node.AggregationRelation;
import com.appdynamics.analytics.framework.adql.parser.node.NestingLevel;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionTreeVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.CountAnalysis;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceFunctionAnalysis;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;
import com.google.common.base.Function;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;

public class LookupReferences extends ForwardingList<LookupReference> {

	/**
	 * The backing ImmutableList cannot change, so this one instance serves every empty() call.
	 */
	private static final LookupReferences EMPTY = new LookupReferences(ImmutableList.of());

	public static LookupReferences empty() { return EMPTY; }
	public static LookupReferences from(List<ValueReference> valueReferences, QuerySchema querySchema) {
		return new LookupReferences(calculateLookupPaths(valueReferences, querySchema));
	}

	/**
	 * If two references share a lookup path, the later put replaces the earlier, so the map can
	 * hold fewer entries than this list.
	 */
	public Map<LookupPath, ValueReference> getLookupPathValueReferenceMap() {
		Map<LookupPath, ValueReference> lookupPathMap = new HashMap<>();
		for(LookupReference lookupReference : lookupReferences) {
			lookupPathMap.put(lookupReference.getLookupPath(), lookupReference.getValueReference());
		}
		return ImmutableMap.copyOf(lookupPathMap);
	}

	@Override
	protected List<LookupReference> delegate() {
		return lookupReferences;
	}

	/**
	 * Iterables.transform is lazy, so FlatMapper runs again, with new visitors, each time the
	 * result is iterated.
	 */
	public Iterable<LookupReference> flattenMetricExpressions(QuerySchema querySchema) {
		return Iterables.concat(Iterables.transform(lookupReferences, new FlatMapper(querySchema)));
	}

	private static List<LookupReference> calculateLookupPaths(List<ValueReference> labeledReferences, QuerySchema querySchema) {
		// Starts as null, meaning no bucket level has been seen yet; the first bucket compares its
		// path against null.
		String currentNestingLevel = null;
		LookupPath currentPrefix = LookupPath.EMPTY;

		ImmutableList.Builder<LookupReference> lookupPaths = ImmutableList.builder();
		for (ValueReference valueReference : labeledReferences) {
			LookupPath lookupPath;
			String longestNestedPath = querySchema.getLongestPath(valueReference);
			// Metric branches never update currentPrefix, so after buckets A then B a metric is
			// placed under B's path.
			if (ValueReferenceUtil.containsMetricAggregation(valueReference)) {
				lookupPath = calculateMetricFieldLookup(valueReference, currentPrefix, querySchema);
			} else {
				ValueReference lastBucketField;
				String functionName;
				ValueReferenceFunctionAnalysis analysis = ValueReferenceFunctionAnalysis.analyze(valueReference);
				if (analysis.isBucketingFunction()) {
					AggregationFunction function = analysis.getAggregationFunction();
					lastBucketField = function.getInputValueReference();
					functionName = function.getFunctionName();
				} else if (analysis.isFunnel()) {
					FunnelHandlerFunction funnelHandlerFunction = analysis.getFunnel();
					lastBucketField = funnelHandlerFunction.getInputValueReference();
					functionName = funnelHandlerFunction.getFunctionName();
				} else {
					lastBucketField = valueReference;
					// String.valueOf((Object) null) yields "null", so a plain field labelled
					// "Host" gets funcName "null(host)".
					functionName = String.valueOf((Object) null);
				}
				String funcName = functionString(functionName, lastBucketField.getDefaultLabel().toLowerCase());
				// Computed before currentNestingLevel is replaced, so the new bucket's longest
				// path is compared with the previous bucket's level.
				String nestedPath = getNestedLookup(longestNestedPath, currentNestingLevel, AggregationRelation.PARENT);
				currentNestingLevel = longestNestedPath;

				lookupPath = currentPrefix.newBucketPath(currentNestingLevel, lastBucketField, nestedPath, funcName);
				// The new bucket path becomes the prefix that the next bucket or metric extends.
				currentPrefix = lookupPath;
			}

			lookupPaths.add(new LookupReference(lookupPath, valueReference));
		}

		return lookupPaths.build();
	}

	/**
	 * Also used by MetricExpressionFlatMapVisitor with the parent reference's path as prefix; the
	 * prefix is never changed here.
	 */
	public static LookupPath calculateMetricFieldLookup(ValueReference valueReference, LookupPath currentPrefix, QuerySchema querySchema) {
		String longestNestedPath = querySchema.getLongestPath(valueReference);
		// A count over all documents, or a count on the field of the last bucket, reuses the
		// bucket path with a count suffix instead of adding a leaf.
		if (isCountOfLastBucket(valueReference, currentPrefix.getLastBucketField())) {
			return currentPrefix.withCountSuffix();
		}

		// With no bucket yet the metric is TOP_LEVEL; otherwise it is a CHILD of the last bucket's
		// nesting level.
		AggregationRelation relation = currentPrefix.isEmpty() ? AggregationRelation.TOP_LEVEL : AggregationRelation.CHILD;
		String nestedPath = getNestedLookup(longestNestedPath, currentPrefix.getCurrentNestingLevel(), relation);
		return currentPrefix.newLeafPath(nestedPath, valueReference.getDefaultLookup().toLowerCase());
	}

	private static boolean isCountOfLastBucket(ValueReference valueReference, ValueReference lastBucketField) {
		CountAnalysis countAnalysis = CountAnalysis.analyze(valueReference);
		if (!countAnalysis.isCount()) {
			return false;
		}

		// getCountFunction is read only when isAllCount is false.
		return countAnalysis.isAllCount() ||
				countAnalysis.getCountFunction().get().isOnValueReference(lastBucketField);
	}

	/**
	 * For the three nesting levels listed, returns "<lookup prefix>(<longestNestedPath>)"; every
	 * other level gives null, which is passed unchanged to newBucketPath or newLeafPath.
	 */
	private static String getNestedLookup(String longestNestedPath, String currentNestingLevel, AggregationRelation relation) {
		NestingLevel nestingLevel = NestingLevel.nestingLevel(longestNestedPath, currentNestingLevel, relation);
		switch (nestingLevel) {
			case NESTED:
			case REVERSE_NESTED:
			case REVERSE_NESTED_NESTED:
				return functionString(nestingLevel.getLookupPrefix().stringValue(), longestNestedPath);
			default:
				return null;
		}
	}

	private static String functionString(String functionName, String functionArguments) {
		return String.format("%s(%s)", functionName, functionArguments);
	}

	/**
	 * Keeps only references analysed as bucketing functions, so funnels and plain fields are
	 * skipped even though they also extend the prefix; reduce keeps the last match, and no match
	 * gives an empty Optional.
	 */
	public Optional<LookupPath> getLongestLookupPathForBuckets() {
		Optional<LookupReference> lastLookupReference = lookupReferences.stream()
				.filter(lookupReference -> ValueReferenceFunctionAnalysis.analyze(lookupReference.getValueReference()).isBucketingFunction())
 				.reduce((first, second) -> second);

		return lastLookupReference.map(LookupReference::getLookupPath);
	}

	/**
	 * A null input yields nothing, a reference needing no postprocessing passes through unchanged,
	 * and any other reference is walked by a fresh MetricExpressionFlatMapVisitor.
	 */
	@AllArgsConstructor
	private static class FlatMapper implements Function<LookupReference, Iterable<? extends LookupReference>> {
		private final QuerySchema querySchema;

		@Nullable
		@Override
		public Iterable<? extends LookupReference> apply(@Nullable LookupReference input) {
			if (input == null) {
				return ImmutableList.of();
			} else if (!ValueReferenceUtil.requiresPostprocessingOnAggregation(input.getValueReference())) {
				return ImmutableList.of(input);
			}

			MetricExpressionFlatMapVisitor flatMapVisitor = new MetricExpressionFlatMapVisitor(input.getLookupPath(), querySchema);
			input.getValueReference().accept(flatMapVisitor);
			return flatMapVisitor.flattenedReferences;
		}
	}

	@AllArgsConstructor
	private static class MetricExpressionFlatMapVisitor extends BinaryExpressionTreeVisitor<Void> {
		private final LookupPath currentPrefix;
		/**
		 * Filled in visit order; one visitor is created per input, so lists are never shared
		 * between inputs.
		 */
		private final List<LookupReference> flattenedReferences = new ArrayList<>();
		private final QuerySchema querySchema;

		@Override
		protected Void defaultValue() {
			return null;
		}

		@Override
		public Void visitFunctionReference(FunctionReference functionReference) {
			// Metric functions get their own leaf path; transform functions are not emitted
			// themselves but their positional arguments are visited, so metrics nested inside them
			// are still found.
			if (functionReference.getQueryFunction().isMetricFunction()) {
				LookupPath lookupPath = calculateMetricFieldLookup(functionReference, currentPrefix, querySchema);
				flattenedReferences.add(new LookupReference(lookupPath, functionReference));
			} else if (functionReference.getQueryFunction().isTransformFunction()) {
				functionReference.getQueryFunction().getPositionalArguments().forEach(argument -> argument.accept(this));
			}
			return null;
		}
	}

	private LookupReferences(List<LookupReference> lookupReferences) {
		this.lookupReferences = lookupReferences;
	}

	private final List<LookupReference> lookupReferences;
}
