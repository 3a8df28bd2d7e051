/*
 * Parses and checks the keyword arguments of a series function: the `strictEndpoints` and
 * `rangeStyleBucketKeys` flags and an `offset` that is either an integer or a string naming an
 * alignment. `from` turns the raw keyword map into typed wrappers and falls back to
 * `DEFAULT_VALUES` for absent keys. `validate` tests the set arguments against whether the
 * function has extended bounds and against the input field type. `getLongOffset` turns the offset
 * into a number; a string offset is resolved against the series function's extended bounds.
 * Integer and string offsets sit behind one nested abstract type, so callers never branch on the
 * offset's kind.
 */
package com.appdynamics.analytics.framework.adql.parser.function.keyword;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.function.TypedSeriesFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class SeriesKeywordArguments extends KeywordArguments {

    private static final String ALIGN_START = "alignStart";
    private static final String ALIGN_END = "alignEnd";

    /**
     * Values used when a key is absent: offset 0 and both flags false. The offset default here
     * also seeds `LongOffset.DEFAULT_OFFSET`.
     */
    private static final Map<String, ConstantReference> DEFAULT_VALUES =
        ImmutableMap.of("offset", ConstantReference.of(0L),
            "rangeStyleBucketKeys", ConstantReference.forFalse(),
            "strictEndpoints", ConstantReference.forFalse());

    private final TypedKeywordArgument<Boolean> strictEndpoints;
    private final TypedKeywordArgument<Boolean> rangeStyleBucketKeys;
    private final OffsetKeywordArgument offsetKeywordArgument;

    private SeriesKeywordArguments(Map<String, ConstantReference> keywordArguments,
        TypedKeywordArgument<Boolean> strictEndpoints,
        TypedKeywordArgument<Boolean> rangeStyleBucketKeys,
        OffsetKeywordArgument offsetKeywordArgument) {
        super(DEFAULT_VALUES, keywordArguments, "series");
        this.strictEndpoints = strictEndpoints;
        this.rangeStyleBucketKeys = rangeStyleBucketKeys;
        this.offsetKeywordArgument = offsetKeywordArgument;
    }

    /**
     * The two flags are built by the shared boolean helper against `DEFAULT_VALUES`. The offset
     * gets its own factory because its value may be a number or a string.
     */
    public static SeriesKeywordArguments from(Map<String, ConstantReference> keywordArguments) {
        TypedKeywordArgument<Boolean> strictEndpoints =
            makeBooleanKeywordArgument("strictEndpoints", keywordArguments, DEFAULT_VALUES);
        TypedKeywordArgument<Boolean> rangeStyleBucketKeys =
            makeBooleanKeywordArgument("rangeStyleBucketKeys", keywordArguments, DEFAULT_VALUES);
        OffsetKeywordArgument offsetKeywordArgument = makeOffsetKeywordArgument(keywordArguments);
        return new SeriesKeywordArguments(keywordArguments, strictEndpoints, rangeStyleBucketKeys,
            offsetKeywordArgument);
    }

    public boolean isStrictEndpoints() {
        return strictEndpoints.getValue();
    }

    public boolean isRangeStyleBucketKeys() {
        return rangeStyleBucketKeys.getValue();
    }

    public boolean hasOffset() {
        return offsetKeywordArgument.isSet();
    }

    /**
     * An integer offset ignores `seriesFunction` and returns the stored number. A string offset
     * asks the function for a bound, so "alignStart" yields `getMinExtendedBoundLong()`.
     */
    public long getLongOffset(TypedSeriesFunction seriesFunction) {
        return offsetKeywordArgument.getLongValue(seriesFunction);
    }

    /**
     * Checks run in order and the first failure throws. Each check tests whether the argument is
     * set, not its value. So an explicit `rangeStyleBucketKeys=false` on a non-numeric field still
     * throws.
     */
    public void validate(boolean hasExtendedBounds, EventFieldType inputFieldType) {
        if (rangeStyleBucketKeys.isSet() &&
            !EventFieldType.NUMERIC_EVENT_FIELD_TYPES.contains(inputFieldType)) {
            throw new ADQLKeywordParsingException(
                "Range style bucket keys are only supported on numeric fields");
        }
        if (strictEndpoints.isSet() && !hasExtendedBounds) {
            throw new ADQLKeywordParsingException(
                "StrictEndpoints not supported without extended bounds");
        }
        offsetKeywordArgument.validate(hasExtendedBounds);
    }

    /**
     * Only `Long` and string constants are accepted; any other constant type throws here. A string
     * offset's text is not checked at this point: an unknown word passes and fails later in
     * `StringOffset.getLongValue`.
     */
    private static OffsetKeywordArgument makeOffsetKeywordArgument(
        Map<String, ConstantReference> keywordArguments) {
        // An absent key returns the shared default instance, which is marked `USING_DEFAULT`
        // rather than built from the map.
        if (!keywordArguments.containsKey("offset")) {
            return LongOffset.DEFAULT_OFFSET;
        }
        ConstantReference value = keywordArguments.get("offset");
        if (value.getValue() instanceof Long) {
            return new LongOffset(value, KeywordState.VALUE_SET);
        } else if (value.isString()) {
            return new StringOffset(value, KeywordState.VALUE_SET);
        }
        throw offsetValueException(value.toString());
    }

    /**
     * Shared by the factory and by string-offset resolution, so both report the same list of
     * accepted values.
     */
    private static ADQLKeywordParsingException offsetValueException(String valueAsString) {
        return new ADQLKeywordParsingException(
            String.format("Offset keyword argument value [%s] not supported. Supported values are "
                + "integers, \"%s\" and \"%s\".", valueAsString, ALIGN_START, ALIGN_END));
    }

    /**
     * Wraps either an integer or a string offset so that `isSet`, resolution to a long and bound
     * checks need no type checks from the caller.
     */
    private abstract static class OffsetKeywordArgument {

        public boolean isSet() {
            return getKeywordArgument().isSet();
        }

        protected abstract TypedKeywordArgument<?> getKeywordArgument();

        protected abstract long getLongValue(TypedSeriesFunction seriesFunction);

        protected abstract void validate(boolean hasExtendedBounds);
    }

    private static class LongOffset extends OffsetKeywordArgument {

        /**
         * Built once from `DEFAULT_VALUES` and shared by every instance whose offset key is
         * absent.
         */
        private static final LongOffset DEFAULT_OFFSET =
            new LongOffset(DEFAULT_VALUES.get("offset"), KeywordState.USING_DEFAULT);

        private final LongKeywordArgument longKeywordArgument;

        public LongOffset(ConstantReference value, KeywordState keywordState) {
            this.longKeywordArgument = LongKeywordArgument.from(value, keywordState);
        }

        @Override
        protected TypedKeywordArgument<?> getKeywordArgument() {
            return longKeywordArgument;
        }

        @Override
        protected long getLongValue(TypedSeriesFunction seriesFunction) {
            return longKeywordArgument.getValue();
        }

        /**
         * An integer offset is accepted whether or not extended bounds exist.
         */
        @Override
        protected void validate(boolean hasExtendedBounds) {
            // no validation needed
        }
    }

    private static class StringOffset extends OffsetKeywordArgument {

        private final StringKeywordArgument keywordArgument;

        public StringOffset(ConstantReference value, KeywordState keywordState) {
            this.keywordArgument = StringKeywordArgument.from(value, keywordState);
        }

        @Override
        protected TypedKeywordArgument<?> getKeywordArgument() {
            return keywordArgument;
        }

        /**
         * Matching ignores case, so "ALIGNEND" resolves like "alignEnd". Any other text throws
         * here, not when the argument is built.
         */
        @Override
        protected long getLongValue(TypedSeriesFunction seriesFunction) {
            if (keywordArgument.getValue().equalsIgnoreCase(ALIGN_END)) {
                return seriesFunction.getMaxExtendedBoundLong();
            } else if (keywordArgument.getValue().equalsIgnoreCase(ALIGN_START)) {
                return seriesFunction.getMinExtendedBoundLong();
            }
            throw offsetValueException(keywordArgument.getValue());
        }

        /**
         * A string offset resolves against the extended bounds, so it is rejected outright when
         * there are none.
         */
        @Override
        protected void validate(boolean hasExtendedBounds) {
            if (!hasExtendedBounds) {
                throw new ADQLKeywordParsingException(String.format(
                    "String offset keyword [%s] not supported without extended bounds",
                    keywordArgument.getValue()));
            }
        }
    }
}
