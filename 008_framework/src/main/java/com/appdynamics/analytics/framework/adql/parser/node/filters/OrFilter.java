/*
 * Joins two filters with a logical or, built only through from because the constructor is private.
 * @Data supplies getters and equality over left and right, and both accept methods dispatch to the
 * visitor's or case.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;

import lombok.Data;

/**
 * Joins two filters with a logical or.
 */
@Data
public class OrFilter implements Filter {

	public static OrFilter from(Filter left, Filter right) {
		return new OrFilter(left, right);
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
		// Parenthesised to keep grouping when nested: an or of a with (b and c) prints as (a or (b
		// and c)).
		return String.format("(%s or %s)", left, right);
	}

	private OrFilter(Filter left, Filter right) {
		this.left  = left;
		this.right = right;
	}

	private final Filter left;
	private final Filter right;
}
