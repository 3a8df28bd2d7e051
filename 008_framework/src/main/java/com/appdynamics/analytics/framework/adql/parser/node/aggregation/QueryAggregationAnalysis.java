/*
 * Classifies each selected value reference once and keeps summary counts and flags that tell
 * callers whether the query needs aggregation. from() puts each reference into exactly one
 * category, checked in this order: bucketing function, funnel, metric aggregation, then raw field.
 * The instance is immutable and answers requiresAggregation from those results and the DISTINCT
 * flag.
 */
package com.appdynamics.analytics.framework.adql.parser.node.aggregation;

import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceFunctionAnalysis;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;

import java.util.List;

public class QueryAggregationAnalysis {
    private final boolean containsBucketingFunction;
    private final int numRawFields;
    private final int numMetricAggregationFields;
    private final boolean isDistinct;
    private final boolean hasFunnel;

    public static QueryAggregationAnalysis from(List<ValueReference> valueReferences, boolean isDistinct) {
        boolean containsBucketingFunction = false;
        int numRawFields = 0;
        int numMetricAggregationFields = 0;
        boolean hasFunnel = false;

        for (ValueReference valueReference : valueReferences) {
            ValueReferenceFunctionAnalysis analyzedReference = ValueReferenceFunctionAnalysis.analyze(valueReference);
            // Order matters here: a bucketing function or funnel that also contains a metric
            // aggregation is not counted as a metric field, because only the first matching
            // category is taken.
            if (analyzedReference.isBucketingFunction()) {
                containsBucketingFunction = true;
            } else if (analyzedReference.isFunnel()) {
                hasFunnel = true;
            } else if (ValueReferenceUtil.containsMetricAggregation(valueReference)) {
                ++numMetricAggregationFields;
            } else {
                ++numRawFields;
            }
        }

        return new QueryAggregationAnalysis(containsBucketingFunction, numRawFields, numMetricAggregationFields, isDistinct, hasFunnel);
    }

    /**
     * Raw fields and funnels alone do not force aggregation. Two plain fields give false, a plain
     * field plus a metric aggregation gives true, and DISTINCT gives true regardless.
     */
    public boolean requiresAggregation() {
        return isDistinct || containsBucketingFunction || numMetricAggregationFields > 0;
    }

    public boolean hasFunnel() {
        return hasFunnel;
    }

    public boolean isContainsBucketingFunction() {
        return containsBucketingFunction;
    }

    public int getNumRawFields() {
        return numRawFields;
    }

    public int getNumMetricAggregationFields() {
        return numMetricAggregationFields;
    }

    public boolean isDistinct() {
        return isDistinct;
    }

    /**
     * Returns the same flag as hasFunnel().
     */
    public boolean isHasFunnel() {
        return hasFunnel;
    }

    private QueryAggregationAnalysis(boolean containsBucketingFunction, int numRawFields,
            int numMetricAggregationFields, boolean isDistinct, boolean hasFunnel) {
        this.containsBucketingFunction = containsBucketingFunction;
        this.numRawFields = numRawFields;
        this.numMetricAggregationFields = numMetricAggregationFields;
        this.isDistinct = isDistinct;
        this.hasFunnel = hasFunnel;
    }
}
