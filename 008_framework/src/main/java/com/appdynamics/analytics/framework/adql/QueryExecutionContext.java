/*
 * Pairs a parsed query with a label. The one-argument constructor sets the label to an empty
 * string rather than null.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import lombok.Getter;

public class QueryExecutionContext {
	@Getter
	private final String label;
	@Getter
	private final ParsedQuery parsedQuery;

	public QueryExecutionContext(String label, ParsedQuery parsedQuery) {
		this.label = label;
		this.parsedQuery = parsedQuery;
	}

	public QueryExecutionContext(ParsedQuery parsedQuery) {
		this.label = "";
		this.parsedQuery = parsedQuery;
	}
}
