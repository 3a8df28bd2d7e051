/*
 * Immutable argument list of a function call: positional value references, plus keyword arguments
 * mapped to constants. The constructor copies both into Guava immutable collections, so later
 * changes to the caller's collections do not show here. Every getter returns those copies.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class FunctionArguments implements Node {
	public static final FunctionArguments EMPTY = new FunctionArguments(ImmutableList.of(), ImmutableMap.of());

	private final List<ValueReference> positionalArguments;

	private final Map<String, ConstantReference> keywordArguments;

	public FunctionArguments(List<ValueReference> positionalArguments, Map<String, ConstantReference> keywordArguments) {
		// Guava's copyOf throws NullPointerException on null elements, keys or values, and keeps
		// the keyword order as given.
		this.positionalArguments = ImmutableList.copyOf(positionalArguments);
		this.keywordArguments = ImmutableMap.copyOf(keywordArguments);
	}

	public static FunctionArguments positionalOnly(List<ValueReference> positionalArguments) {
		return new FunctionArguments(positionalArguments, ImmutableMap.of());
	}

	public static FunctionArguments fromSingleArgument(ValueReference onlyArgument) {
		return new FunctionArguments(ImmutableList.of(onlyArgument), ImmutableMap.of());
	}

	public boolean isEmpty() {
		return positionalArguments.isEmpty() && keywordArguments.isEmpty();
	}


	public int numPositionalArguments() {
		return positionalArguments.size();
	}

	public ValueReference getFirst() {
		// Throws on an empty list instead of returning null.
		if (positionalArguments.isEmpty()) {
			throw new ADQLIllegalStateException("Function has no positional arguments");
		}

		return positionalArguments.get(0);
	}

	public List<ValueReference> getPositionalArgumentsExceptFirst() {
		// For 0 or 1 arguments this returns an empty list; for (a, b, c) it returns a view of (b,
		// c) backed by the immutable list.
		if (numPositionalArguments() < 2) {
			return ImmutableList.of();
		}

		return positionalArguments.subList(1, numPositionalArguments());
	}

	public List<ValueReference> getPositionalArguments() {
		return positionalArguments;
	}

	public Map<String, ConstantReference> getKeywordArguments() {
		return keywordArguments;
	}
}
