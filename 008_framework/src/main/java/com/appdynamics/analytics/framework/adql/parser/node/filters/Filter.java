/*
 * Defines the filter node contract: a filter is a Node that dispatches to a FilterVisitor, with or
 * without a context argument.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;
import com.appdynamics.analytics.framework.adql.parser.node.Node;

public interface Filter extends Node {
	<T> T accept(FilterVisitor<? extends T> visitor);
	<T, Context> T accept(FilterVisitorWithContext<T, Context> visitor, Context context);
}
