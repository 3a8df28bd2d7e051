/*
 * Declarative Feign binding to the same entity search endpoints that DefaultEntitySearchClient
 * calls by hand. Every request line is assembled at compile time from EntitySearchRestConstants,
 * so both clients share paths and parameter names. Every method sends and accepts JSON. The
 * unannotated query or change-set argument becomes the request body, and the @Param values fill
 * the URL templates.
 */
package com.appdynamics.analytics.shared.rest.client.entitysearch;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.EntityQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.FullTextSearchQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.List;

@SuppressWarnings("squid:S1214")  // Constants needed for @RequestLine
public interface EntitySearchClient {

	/**
	 * Resolves to "PUT /entitysearch/sync".
	 */
	@RequestLine("PUT /" + EntitySearchRestConstants.BASE_PATH + '/' + EntitySearchRestConstants.SYNC_PATH)
	@Headers({
		"Content-Type: application/json",
		"Accept: application/json"
	})
	ChangeSet.Response sync(ChangeSet changeSet);

	@RequestLine("POST /" + EntitySearchRestConstants.BASE_PATH + '/' + EntitySearchRestConstants.TEXT_QUERY_PATH + '?' +
		EntitySearchRestConstants.OFFSET_PARAM + "={" + EntitySearchRestConstants.OFFSET_PARAM + "}&" +
		EntitySearchRestConstants.PAGE_SIZE_PARAM + "={" + EntitySearchRestConstants.PAGE_SIZE_PARAM + '}')
	@Headers({
		"Content-Type: application/json",
		"Accept: application/json"
	})
	List<GenericEntity> query(FullTextSearchQuery fullTextSearchQuery,
	                          @Param(EntitySearchRestConstants.OFFSET_PARAM) Integer offset,
	                          @Param(EntitySearchRestConstants.PAGE_SIZE_PARAM) Integer pagesize);

	/**
	 * Same template as the text query but on query/adql, so only the body type and the path
	 * differ.
	 */
	@RequestLine("POST /" + EntitySearchRestConstants.BASE_PATH + '/' + EntitySearchRestConstants.ADQL_QUERY_PATH + '?' +
		EntitySearchRestConstants.OFFSET_PARAM + "={" + EntitySearchRestConstants.OFFSET_PARAM + "}&" +
		EntitySearchRestConstants.PAGE_SIZE_PARAM + "={" + EntitySearchRestConstants.PAGE_SIZE_PARAM + '}')
	@Headers({
		"Content-Type: application/json",
		"Accept: application/json"
	})
	List<GenericEntity> query(EntityQuery entityQuery,
	                          @Param(EntitySearchRestConstants.OFFSET_PARAM) Integer offset,
	                          @Param(EntitySearchRestConstants.PAGE_SIZE_PARAM) Integer pagesize);
}
