/*
 * Path segments and query-parameter names shared by the entity search clients, so both build
 * identical URLs.
 */
package com.appdynamics.analytics.shared.rest.client.entitysearch;

public interface EntitySearchRestConstants {

	String BASE_PATH = "entitysearch";
	String SYNC_PATH = "sync";
  String TEXT_QUERY_PATH = "query/text";
	String ADQL_QUERY_PATH = "query/adql";
	String PAGE_SIZE_PARAM = "pagesize";
	String OFFSET_PARAM = "offset";
}
