/*
 * Contract for the entity search client used by callers that need to reach the service reachably.
 * sync pushes a change set. The query overloads take either a full-text query or an entity query,
 * with optional offset and page size.
 */
package com.appdynamics.analytics.shared.rest.client.entitysearch;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.EntityQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.FullTextSearchQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;

import java.util.List;

public interface EntitySearchAnalyticsClient extends PingableClient {

    /**
     * Authorized by a single API key rather than by account credentials.
     */
    ChangeSet.Response sync(String apiKey, ChangeSet changeSet);

    /**
     * Account-scoped queries: the account name plus the access key identify the caller.
     */
    List<GenericEntity> query(String accountName, String accessKey, FullTextSearchQuery fullTextSearchQuery, Integer offset, Integer pagesize);
    List<GenericEntity> query(String accountName, String accessKey, EntityQuery entityQuery, Integer offset, Integer pagesize);

    /**
     * Key-only queries authorized by the controller key alone.
     */
    List<GenericEntity> query(String controllerKey, FullTextSearchQuery fullTextSearchQuery, Integer offset, Integer pagesize);
    List<GenericEntity> query(String controllerKey, EntityQuery entityQuery, Integer offset, Integer pagesize);

}
