/*
 * Lists the six comparison operators with their symbols; each constant judges only the sign of a
 * comparator result. The long overload uses Longs.compare, while the double overload first sends a
 * NaN tested value to resultOfNanCompare, true only for NEQ. fromStringValue maps a symbol such as
 * ">=" back to its constant.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Longs;

import java.util.Map;

public enum Comparison {

	EQ("=") {
		@Override
		protected boolean isAcceptableComparatorResult(int i) { return (i == 0); }
	},
	GTE(">=") {
		@Override
		protected boolean isAcceptableComparatorResult(int i) { return (i >= 0); }
	},
	GT(">") {
		@Override
		protected boolean isAcceptableComparatorResult(int i) { return (i > 0); }
	},
	LTE("<=") {
		@Override
		protected boolean isAcceptableComparatorResult(int i) { return (i <= 0); }
	},
	LT("<")  {
		@Override
		protected boolean isAcceptableComparatorResult(int i) { return (i < 0); }
	},
	NEQ("!=") {
		@Override
		@SuppressWarnings("SimplifiableIfStatement")
		protected boolean isAcceptableComparatorResult(int i) { return (i != 0); }

		@Override
		protected boolean resultOfNanCompare() {
			return true;
		}
	};

	protected abstract boolean isAcceptableComparatorResult(int comparatorResult);
	protected boolean resultOfNanCompare() {
		return false;
	}

	public boolean compare(long valueToTest, long comparisonValue) {
		final int comparatorResult = Longs.compare(valueToTest, comparisonValue);
		return isAcceptableComparatorResult(comparatorResult);
	}

	public boolean compare(double valueToTest, double comparisonValue) {
		// Only the tested value is checked; a NaN there makes every operator false except NEQ,
		// which is true.
		if (Double.isNaN(valueToTest)) {
			return resultOfNanCompare();
		}

		final int comparatorResult = compareDouble(valueToTest, comparisonValue);
		return isAcceptableComparatorResult(comparatorResult);
	}

	public static Comparison fromStringValue(String stringValue) {
		if (STRING_VALUE_MAP.containsKey(stringValue)) {
			return STRING_VALUE_MAP.get(stringValue);
		}

		// A symbol with no constant, such as "<>", fails here rather than returning null.
		throw new ADQLIllegalStateException(String.format("No comparison value exists for string value [%s]", stringValue));
	}

	private static int compareDouble(double valueToTest, double comparisonValue) {
		// Primitive == treats -0.0 and 0.0 as equal, so EQ holds for them.
		if (valueToTest == comparisonValue) {
			return 0;
		}
		return valueToTest < comparisonValue ? -1 : 1;
	}

	private static Map<String, Comparison> stringValueMap() {
		final ImmutableMap.Builder<String, Comparison> builder = ImmutableMap.builder();
		for (final Comparison comparison : Comparison.values()) {
			builder.put(comparison.getStringValue(), comparison);
		}

		return builder.build();
	}

	public String getStringValue() {
		return stringValue;
	}

	/**
	 * Declared after the constants, which are built first, so values() is complete when the map is
	 * filled; the six symbols are distinct, so the builder sees no duplicate key.
	 */
	private static final Map<String, Comparison> STRING_VALUE_MAP = stringValueMap();

	private final String stringValue;

	Comparison(String stringValue) {
		this.stringValue = stringValue;
	}
}
