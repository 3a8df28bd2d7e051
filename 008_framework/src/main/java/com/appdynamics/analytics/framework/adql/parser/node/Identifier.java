/*
 * Node that wraps one identifier string, set once through the Lombok constructor and read back by
 * getIdentifier.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class Identifier implements Node {
	private final String value;

	public String getIdentifier() {
		return value;
	}
}
