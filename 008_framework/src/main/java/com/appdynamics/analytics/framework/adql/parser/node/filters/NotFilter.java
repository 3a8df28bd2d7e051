/*
 * Negates one filter, built only through from. @Data gives a getter and equality over the wrapped
 * filter, and both accept methods go to the visitor's not case.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;

import lombok.Data;

/**
 * Negates a filter.
 */
@Data
public class NotFilter implements Filter {

	public static NotFilter from(Filter filter) {
		return new NotFilter(filter);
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
		// The inner filter is always parenthesised, so not over (a or b) prints as not ((a or b)).
		return String.format("not (%s)", filter);
	}

	private NotFilter(Filter filter) {
		this.filter = filter;
	}

	private final Filter filter;
}
