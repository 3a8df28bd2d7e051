/*
 * Calls the entity search REST service over the shared Dropwizard-style request factory, with
 * every path rooted at /entitysearch. sync sends a change set with PUT. The four query overloads
 * differ only in how they authorize and which query path they hit, and all of them funnel into
 * queryInternal. queryInternal posts the query body, passes paging as query parameters and
 * converts each raw JSON element into a GenericEntity.
 */
package com.appdynamics.analytics.shared.rest.client.entitysearch;

import com.appdynamics.analytics.client.common.AbstractAnalyticsClient;
import com.appdynamics.analytics.client.common.DropwizardClient;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.EntityQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.FullTextSearchQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.CloseableHttpClient;

public class DefaultEntitySearchClient extends DropwizardClient implements EntitySearchAnalyticsClient {

  /**
   * Concatenating a char with a String gives the String "/entitysearch".
   */
  private static final String BASE_URI = '/' + EntitySearchRestConstants.BASE_PATH;

  public DefaultEntitySearchClient(ObjectMapper objectMapper, CloseableHttpClient httpClient, URI baseUri) {
    super(objectMapper, httpClient, baseUri);
  }

  /**
   * The builder fixes the base path, so callers only choose scheme, host and port.
   */
  public static AbstractAnalyticsClient.Builder<DefaultEntitySearchClient> builder(String scheme, String host, int port) {
    return AbstractAnalyticsClient.builder(DefaultEntitySearchClient.class, scheme, host, port)
        .basePath(BASE_URI);
  }

  /**
   * Authorizes with the system header built from a single API key, unlike the account-based query
   * overloads.
   */
  @Override
  public ChangeSet.Response sync(String apiKey, ChangeSet changeSet) {
    return getRequestFactory()
        .put()
        .appendPath(EntitySearchRestConstants.SYNC_PATH)
        .addHeader(HttpHeaders.AUTHORIZATION, buildSystemAuthzHeader(apiKey))
        .setRequestEntity(changeSet)
        .expecting(HttpStatus.SC_OK)
        .execute(ChangeSet.Response.class);
  }

  /**
   * The account-plus-key overloads use the standard auth header, and the single-key overloads at
   * 102 and 108 use the system authz header; otherwise all four take the same path.
   */
  @Override
  public List<GenericEntity> query(String accountName, String accessKey, FullTextSearchQuery query, Integer offset, Integer pagesize) {
    String authHeader = buildStandardAuthHeader(accountName, accessKey);
    return queryInternal(authHeader, EntitySearchRestConstants.TEXT_QUERY_PATH, query, offset, pagesize);
  }

  @Override
  public List<GenericEntity> query(String accountName, String accessKey, EntityQuery query, Integer offset, Integer pagesize) {
    String authHeader = buildStandardAuthHeader(accountName, accessKey);
    return queryInternal(authHeader, EntitySearchRestConstants.ADQL_QUERY_PATH, query, offset, pagesize);
  }

  @Override
  public List<GenericEntity> query(String accessKey, FullTextSearchQuery query, Integer offset, Integer pagesize) {
    String authHeader = buildSystemAuthzHeader(accessKey);
    return queryInternal(authHeader, EntitySearchRestConstants.TEXT_QUERY_PATH, query, offset, pagesize);
  }

  @Override
  public List<GenericEntity> query(String accessKey, EntityQuery query, Integer offset, Integer pagesize) {
    String authHeader = buildSystemAuthzHeader(accessKey);
    return queryInternal(authHeader, EntitySearchRestConstants.ADQL_QUERY_PATH, query, offset, pagesize);
  }

  /**
   * The type parameter only lets a FullTextSearchQuery and an EntityQuery share this body; the
   * query object is sent as the POST entity unchanged.
   */
  private <QUERY> List<GenericEntity> queryInternal(String authHeader, String path, QUERY query, Integer offset, Integer pagesize) {
    // The response is read as a raw List because its element type is erased at runtime. A null
    // offset or page size is passed as a null value rather than the string "null".
    List<?> queryResult = getRequestFactory()
        .post()
        .appendPath(path)
        .addHeader(HttpHeaders.AUTHORIZATION, authHeader)
        .setRequestEntity(query)
        .addQueryParam(EntitySearchRestConstants.OFFSET_PARAM, null != offset ? offset.toString() : null)
        .addQueryParam(EntitySearchRestConstants.PAGE_SIZE_PARAM, null != pagesize ? pagesize.toString() : null)
        .expecting(HttpStatus.SC_OK)
        .execute(List.class);

    // The list is presized to the result count; an empty result yields an empty list, not null.
    List<GenericEntity> genericEntities = new ArrayList<>(queryResult.size());
    for (Object object : queryResult) {
      // Each element is still a generic JSON structure, so it is converted into a GenericEntity
      // here.
      GenericEntity genericEntity = Reader.DEFAULT_JSON_MAPPER.convertValue(object, GenericEntity.class);
      genericEntities.add(genericEntity);
    }
    return genericEntities;
  }
}
