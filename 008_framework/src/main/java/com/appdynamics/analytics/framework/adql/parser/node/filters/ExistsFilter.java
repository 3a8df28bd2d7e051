/*
 * Holds a filter testing whether a value reference is present, or absent when notExists is set.
 * Both accept overloads hand the filter to the visitor's visit method, and withValueReference
 * builds a copy on a new reference with the same flag.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

import lombok.Data;

@Data
public class ExistsFilter implements Filter {

	/**
	 * Accepts any value reference kind; no visitor check runs here.
	 */
	public static ExistsFilter from(ValueReference valueReference, boolean notExists) {
		return new ExistsFilter(valueReference, notExists);
	}

	@Override
	public <T> T accept(FilterVisitor<? extends T> visitor) {
		return visitor.visit(this);
	}
	@Override
	public <T, Context> T accept(FilterVisitorWithContext<T, Context> visitor, Context context) {
		return visitor.visit(this, context);
	}

	public ExistsFilter withValueReference(ValueReference newInputReference) {
		return from(newInputReference, notExists);
	}

	@Override
	public String toString() {
		// With notExists true this prints "x not exists", where x is the reference's friendly string.
		final String notString = notExists ? String.format("%s ", "not") : "";

		return String.format(
				"%s %s%s",
				valueReference.toFriendlyString(),
				notString,
				"exists");
	}

	private ExistsFilter(ValueReference valueReference, boolean notExists) {
		this.valueReference = valueReference;
		this.notExists      = notExists;
	}

	private final ValueReference valueReference;
	private final boolean        notExists;

}
