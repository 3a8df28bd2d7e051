/*
 * Turns a stored list of raw range arguments into typed buckets on demand. Each view method
 * reparses the same arguments with a different `BucketMaker`, so type errors in the values appear
 * only when a typed view is asked for. `parseRangeArguments` reads a pair constant as one bounded
 * bucket. It reads single values as boundaries between consecutive buckets, and adds open-ended
 * buckets at the start and end. The makers differ only in how they convert and check endpoint
 * values. `asInputArguments` returns the original arguments unchanged.
 */
package com.appdynamics.analytics.framework.adql.parser.function.range;

import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingHelper;
import com.appdynamics.analytics.framework.adql.parser.function.FunctionArgumentUtil;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class ArgumentRangeBuckets extends RangeBuckets {

    /**
     * Makers are stateless, so one shared instance of each serves every call.
     */
    private static final DateTimeBucketMaker DATE_TIME_BUCKET_MAKER = new DateTimeBucketMaker();
    private static final DoubleBucketMaker DOUBLE_BUCKET_MAKER = new DoubleBucketMaker();
    private static final BucketMaker<RangeBucket<Object>> UNTYPED_BUCKET_MAKER =
        new UntypedBucketMaker();

    private final List<ValueReference> arguments;

    public ArgumentRangeBuckets(List<ValueReference> arguments) {
        // Stored as an immutable copy, so later changes to the caller's list do not reach this
        // object. Guava's `copyOf` rejects null elements.
        this.arguments = ImmutableList.copyOf(arguments);
    }

    @Override
    public List<? extends RangeBucket<?>> untypedBuckets() {
        return parseRangeArguments(arguments, UNTYPED_BUCKET_MAKER);
    }

    @Override
    public List<DoubleRangeBucket> doubleRangeBuckets() {
        return parseRangeArguments(arguments, DOUBLE_BUCKET_MAKER);
    }

    @Override
    public List<DateTimeRangeBucket> dateTimeRangeBuckets() {
        return parseRangeArguments(arguments, DATE_TIME_BUCKET_MAKER);
    }

    @Override
    public List<ValueReference> asInputArguments() {
        return arguments;
    }

    /**
     * Example: single values [10, 20, 30] give (,10), (10,20), (20,30) and (30,). A lone value [5]
     * gives both (,5) and (5,). An empty list gives no buckets.
     */
    private static <Bucket extends RangeBucket<?>> List<Bucket> parseRangeArguments(
        List<ValueReference> rawArguments,
        BucketMaker<Bucket> bucketMaker) {
        ImmutableList.Builder<Bucket> buckets = ImmutableList.builder();
        Object lastSingleValue = null;
        for (int i = 0;
            i < rawArguments.size();
            i++) {
            ConstantReference rawArgument =
                FunctionArgumentUtil.extractConstantReference(rawArguments.get(i));

            if (rawArgument.isPair()) {
                Pair<ConstantReference, ConstantReference> rawArgumentPair = rawArgument.asPair();
                buckets.add(bucketMaker
                    .parsePairArgument(rawArgumentPair.getLeft().getValue(),
                        rawArgumentPair.getRight().getValue()));
                // Cleared so that a single value after a pair does not join the value before the
                // pair. With [(0,5), 10] the result is (0,5) and (10,) only.
                lastSingleValue = null;
            } else {
                // With nothing before the first single value, it opens a bucket unbounded below.
                if (i == 0) {
                    buckets.add(bucketMaker.unboundedBelow(rawArgument.getValue()));
                } else if (lastSingleValue != null) {
                    buckets.add(
                        bucketMaker.parsePairArgument(lastSingleValue, rawArgument.getValue()));
                }
                // Not an else: a single value can be both first and last, adding an
                // unbounded-below and an unbounded-above bucket for the same boundary.
                if (i == rawArguments.size() - 1) {
                    buckets.add(bucketMaker.unboundedAbove(rawArgument.getValue()));
                }
                lastSingleValue = rawArgument.getValue();
            }
        }
        return buckets.build();
    }

    /**
     * Two instances are equal when their argument lists are equal, whatever buckets those
     * arguments would parse into.
     */
    @java.lang.SuppressWarnings("all")
    @Override
    public boolean equals(final java.lang.Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ArgumentRangeBuckets)) {
            return false;
        }
        final ArgumentRangeBuckets other = (ArgumentRangeBuckets) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final java.lang.Object this$arguments = this.arguments;
        final java.lang.Object other$arguments = other.arguments;
        if (this$arguments == null
            ? other$arguments != null
            : !this$arguments.equals(other$arguments)) {
            return false;
        }
        return true;
    }

    @java.lang.SuppressWarnings("all")
    protected boolean canEqual(final java.lang.Object other) {
        return other instanceof ArgumentRangeBuckets;
    }

    @Override
    @java.lang.SuppressWarnings("all")
    public int hashCode() {
        // Uses the same field as `equals`, so equal objects hash alike.
        final int PRIME = 59;
        int result = 1;
        final java.lang.Object $arguments = this.arguments;
        result = result * PRIME + ($arguments == null ? 43 : $arguments.hashCode());
        return result;
    }

    /**
     * Turns raw endpoint values into one bucket type. `one` is the lower bound and `two` the
     * upper.
     */
    private interface BucketMaker<Bucket extends RangeBucket<?>> {

        Bucket parsePairArgument(Object one, Object two);

        Bucket unboundedBelow(Object two);

        Bucket unboundedAbove(Object one);
    }

    private static class DoubleBucketMaker implements BucketMaker<DoubleRangeBucket> {

        @Override
        public DoubleRangeBucket parsePairArgument(Object one, Object two) {
            return DoubleRangeBucket.forBoundedPair(parseValue(one), parseValue(two));
        }

        @Override
        public DoubleRangeBucket unboundedBelow(Object two) {
            return DoubleRangeBucket.unboundedBelow(parseValue(two));
        }

        @Override
        public DoubleRangeBucket unboundedAbove(Object one) {
            return DoubleRangeBucket.unboundedAbove(parseValue(one));
        }

        /**
         * Any `Number` is accepted and widened, so `Long` 3 becomes 3.0. Strings and other types
         * throw.
         */
        private static Double parseValue(Object value) {
            if (!(value instanceof Number)) {
                throw new ADQLParsingException("Expected numeric type argument to function.");
            }
            return ((Number) value).doubleValue();
        }
    }

    private static class DateTimeBucketMaker implements BucketMaker<DateTimeRangeBucket> {

        /**
         * Longs and date-time strings can be mixed in any combination. Each string goes through
         * `validateDateTime`, and the returned string is what the bucket stores.
         */
        @Override
        public DateTimeRangeBucket parsePairArgument(Object one, Object two) {
            if (one instanceof Long && two instanceof Long) {
                return DateTimeRangeBucket.forBoundedPair((Long) one, (Long) two);
            } else if (one instanceof String && two instanceof String) {
                return DateTimeRangeBucket.forBoundedPair(validateString((String) one),
                    validateString((String) two));
            } else if (one instanceof Long && two instanceof String) {
                return DateTimeRangeBucket.forBoundedPair((Long) one, validateString((String) two));
            } else if (one instanceof String && two instanceof Long) {
                return DateTimeRangeBucket.forBoundedPair(validateString((String) one), (Long) two);
            } else {
                // Both values are named in the message, since either one may be the bad one.
                throw newParsingException(one + ", " + two);
            }
        }

        @Override
        public DateTimeRangeBucket unboundedBelow(Object two) {
            if (two instanceof Long) {
                return DateTimeRangeBucket.unboundedBelow((Long) two);
            } else if (two instanceof String) {
                return DateTimeRangeBucket.unboundedBelow(validateString((String) two));
            } else {
                throw newParsingException(two);
            }
        }

        @Override
        public DateTimeRangeBucket unboundedAbove(Object one) {
            if (one instanceof Long) {
                return DateTimeRangeBucket.unboundedAbove((Long) one);
            } else if (one instanceof String) {
                return DateTimeRangeBucket.unboundedAbove(validateString((String) one));
            } else {
                throw newParsingException(one);
            }
        }

        private static ADQLParsingException newParsingException(Object object) {
            return new ADQLParsingException(
                String.format("Expected integer or date type argument to function, got %s.",
                    object));
        }

        private static String validateString(String value) {
            return ADQLParsingHelper.validateDateTime(value);
        }
    }

    /**
     * Performs no conversion or checks. A null endpoint marks the open side.
     */
    private static class UntypedBucketMaker implements BucketMaker<RangeBucket<Object>> {

        @Override
        public RangeBucket<Object> parsePairArgument(Object one, Object two) {
            return new UntypedBucket(one, two);
        }

        @Override
        public RangeBucket<Object> unboundedBelow(Object two) {
            return new UntypedBucket(null, two);
        }

        @Override
        public RangeBucket<Object> unboundedAbove(Object one) {
            return new UntypedBucket(one, null);
        }
    }

    /**
     * Its endpoints are raw objects with no known type, so it cannot produce constant references.
     * This class's `asInputArguments` returns the original arguments and never needs them.
     */
    private static class UntypedBucket extends RangeBucket<Object> {

        UntypedBucket(Object from, Object to) {
            super(from, to);
        }

        @Override
        public ConstantReference getEndpointAsConstantReference(Object endpoint) {
            throw new ADQLIllegalStateException(
                "Trying to get constant reference from untyped bucket");
        }
    }
}
