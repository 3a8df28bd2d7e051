/*
 * Joins two filters with a logical and. from is the only public way to build one. Lombok's @Data
 * supplies getters and equality over left and right, and both accept methods hand the node to the
 * matching visitor case.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;

import lombok.Data;

/**
 * Joins two filters with a logical and.
 */
@Data
public class AndFilter implements Filter {

	public static AndFilter from(Filter left, Filter right) {
		return new AndFilter(left, right);
	}

	@Override
	public <T> T accept(FilterVisitor<? extends T> visitor) {
		return visitor.visit(this);
	}
	@Override
	public <T, Context> T accept(FilterVisitorWithContext<T, Context> visitor, Context context) {
		return visitor.visit(this, context);
	}

	@Override
	public String toString() {
		// Parenthesised so nesting keeps its grouping: an and of a with (b or c) prints as (a and
		// (b or c)).
		return String.format("(%s and %s)", left, right);
	}

	private AndFilter(Filter left, Filter right) {
		this.left  = left;
		this.right = right;
	}

	private final Filter left;
	private final Filter right;
}
