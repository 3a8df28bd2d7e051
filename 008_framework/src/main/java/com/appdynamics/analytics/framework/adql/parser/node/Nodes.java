/*
 * Generic node that holds a list of child values as given, without copying it. toString joins
 * their string forms with a comma and a space, so a and b print as "a, b".
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import java.beans.ConstructorProperties;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Nodes<T> implements Node {

	List<T> nodes;

	@Override
	public String toString() {
		return StringUtils.join(getNodes(), ", ");
	}

	public List<T> getNodes() {
		return nodes;
	}

	@ConstructorProperties("nodes")
	public Nodes(List<T> nodes) {
		this.nodes = nodes;
	}
}
