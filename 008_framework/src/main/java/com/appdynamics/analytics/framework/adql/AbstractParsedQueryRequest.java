/*
 * Immutable base for query requests. It bundles the parsed query, caller-specific metadata of a
 * generic type and a current-time value, with Lombok generating the getters.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import lombok.Getter;

import java.beans.ConstructorProperties;

@Getter
public abstract class AbstractParsedQueryRequest<RequestMetadata> {
	private final ParsedQuery parsedQuery;
	private final RequestMetadata metadata;
	private final long currentTime;

	@Override
	public String toString() {
		return String.format("ParsedQueryRequest containing%nParsed Query:%n[%s]%nRequest Metadata:%n[%s]%nCurrent Time:%n[%s]%n",
				parsedQuery, metadata, currentTime);
	}

	@ConstructorProperties({ "parsedQuery", "metadata", "currentTime" })
	protected AbstractParsedQueryRequest(ParsedQuery parsedQuery, RequestMetadata metadata, long currentTime) {
		this.parsedQuery = parsedQuery;
		this.metadata = metadata;
		this.currentTime = currentTime;
	}
}
