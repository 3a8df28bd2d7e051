package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.LookupPath;
import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;

/**
 * Each level carries the lookup path prefix used to reach a field at that level.
 */
public enum NestingLevel {
	NONE(LookupPath.EMPTY),
	NESTED(LookupPath.of("nested")),
	REVERSE_NESTED(LookupPath.of("reverse_nested")),
	REVERSE_NESTED_NESTED(LookupPath.of("reverse_nested(null)", "nested"));

	private final LookupPath lookupPrefix;

	NestingLevel(LookupPath lookupPrefix) {
		this.lookupPrefix = lookupPrefix;
	}

	/**
	 * Get the nesting level of a field.
	 *
	 * @param longestNestedPath The nested path for the query as a whole
	 * @param currentNestingLevel The nested path for the current nesting level
	 * @param relation The relation of the containing aggregation to the top-level aggregation; this
	 * is used for returning REVERSE_NESTED_NESTED with the `(null)` modifier.
	 * @return the NestingLevel
	 */
	public static NestingLevel nestingLevel(
		final String longestNestedPath,
		final String currentNestingLevel,
		final AggregationRelation relation) {
		// Current nesting level is the same as the longest nested path - no nesting
		if (StringUtils.equalsIgnoreCase(currentNestingLevel, longestNestedPath)) {
			// Equality here ignores case, but the prefix checks below are case-sensitive. Two
			// nulls also count as equal.
			return NestingLevel.NONE;
		}
		// If the longest nested path is empty or a prefix of the current nesting level
		else if (!Strings.isNullOrEmpty(currentNestingLevel) && (Strings.isNullOrEmpty(longestNestedPath)
																 || currentNestingLevel.startsWith(longestNestedPath))) {
			// For example, longest "a.b" with current "a.b.c" gives this, as does an empty longest
			// path with current "x".
			return NestingLevel.REVERSE_NESTED;
		}
		// If the current nesting level has nesting not of the global path, it uses reverse_nested(null),
		// except at the global level
		else if (!Strings.isNullOrEmpty(currentNestingLevel) &&
				 !longestNestedPath.startsWith(currentNestingLevel) &&
				 relation != AggregationRelation.TOP_LEVEL) {
			// For example, longest "a.b" with current "c" gives this for PARENT or CHILD. At
			// TOP_LEVEL it falls through to NESTED.
			return REVERSE_NESTED_NESTED;
		}
		// Otherwise, reached a nested path below the current
		else {
			// This is also reached when current is empty, or is a prefix of longest: longest "a.b"
			// with current "a".
			return NESTED;
		}
	}

	public LookupPath getLookupPrefix() {
		return lookupPrefix;
	}
}
