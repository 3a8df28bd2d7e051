package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.parser.node.Node;
import com.appdynamics.analytics.framework.adql.parser.node.QueryInputContext;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceVisitor;
import com.google.common.base.Optional;

/**
 * A value that queries can label, look up and filter on. Visitors dispatch on its concrete kind
 * through the two accept overloads, one without and one with a caller context.
 */
public interface ValueReference extends Node {
	/**
	 * Returns a friendly label for this value reference
	 */
	String getDefaultLabel();

	/**
	 * Returns a lookup to use when referencing this value reference
	 */
	String getDefaultLookup();

	<T> T accept(EmptyContextValueReferenceVisitor<T> visitor);

	<T, C> T accept(ValueReferenceVisitor<T, C> visitor, C context);

	String toFriendlyString();

	Optional<QueryInputContext> getQueryInputContext();

	ValueReference withQueryInputContext(QueryInputContext queryInputContext);
}
