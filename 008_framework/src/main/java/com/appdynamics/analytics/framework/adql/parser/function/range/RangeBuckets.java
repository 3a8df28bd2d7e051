/*
 * Base for holders of range buckets. It offers untyped, double and date-time views and a
 * conversion back into function arguments. `bucketsToInputArguments` maps each bucket to a
 * constant reference and merges the two buckets that one boundary produces.
 */
package com.appdynamics.analytics.framework.adql.parser.function.range;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

public abstract class RangeBuckets {

    public abstract List<? extends RangeBucket<?>> untypedBuckets();

    public abstract List<DoubleRangeBucket> doubleRangeBuckets();

    public abstract List<DateTimeRangeBucket> dateTimeRangeBuckets();

    public abstract List<ValueReference> asInputArguments();

    /**
     * Example: buckets (,5) and (5,) both map to the constant 5. They are equal and not pairs, so
     * only [5] is returned. Three or more references are never merged.
     */
    List<ValueReference> bucketsToInputArguments(List<? extends RangeBucket<?>> buckets) {
        List<ConstantReference> references = buckets.stream()
            .map(RangeBucket::toConstantReference)
            .collect(Collectors.toList());
        // a single boundary yields both an unbounded-below and unbounded-above bucket; emit it once
        if (references.size() == 2 &&
            references.get(0).equals(references.get(1)) &&
            !references.get(0).isPair()) {
            references = references.subList(0, 1);
        }
        return ImmutableList.copyOf(references);
    }
}
