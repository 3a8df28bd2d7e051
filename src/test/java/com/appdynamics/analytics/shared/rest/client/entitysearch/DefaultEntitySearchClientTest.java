/*
 * Syncs three entities into the entity-search stub and then finds them by full-text search and by
 * an ADQL query. Both forms of query are tried: one takes the account as an argument and the other
 * carries it inside the query object. The ids helper keeps the result order, so each assertion
 * checks both which entities match and the order in which they come back.
 */
package com.appdynamics.analytics.shared.rest.client.entitysearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.EntityQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.FullTextSearchQuery;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import stubs.EventsServiceStub;

class DefaultEntitySearchClientTest {
    private static final String KEY = "key-1";

    /**
     * Each test entity has one field, "name", which is the text the full-text queries match
     * against.
     */
    private static GenericEntity entity(String type, String id, String name) {
        return new GenericEntity().setType(type).setId(id).setFields(Map.of("name", name));
    }

    /**
     * Keeps only the ids, in the order the service returned them.
     */
    private static List<String> ids(List<GenericEntity> entities) {
        return entities.stream().map(GenericEntity::getId).collect(Collectors.toList());
    }

    @Test
    void syncEntitiesThenFindThemByTextAndByAdql() throws Exception {
        try (EventsServiceStub service = new EventsServiceStub(0, KEY)) {
            EntitySearchAnalyticsClient search = DefaultEntitySearchClient.builder("http", "localhost", service.getPort()).build();
            // This call takes the access key but no account argument; the account is named inside
            // the ChangeSet.
            ChangeSet.Response synced = search.sync(KEY, new ChangeSet().setAccountName("acme").setUpserts(List.of(
                    entity("application", "a1", "Checkout"), entity("application", "a2", "Search"),
                    entity("tier", "t1", "checkout-web"))));
            assertEquals(3, synced.getUpserted());

            // "checkout" matches both "Checkout" and "checkout-web", so the match ignores case and
            // also finds the word inside a longer value. Passing null for the last two arguments
            // leaves them unset.
            assertEquals(List.of("a1", "t1"), ids(search.query("acme", KEY, new FullTextSearchQuery().setText("checkout"), null, null)));
            // In this overload the account and a type filter travel inside the query; the filter
            // limits the results to applications, so only a1 is left.
            assertEquals(List.of("a1"), ids(search.query(KEY, new FullTextSearchQuery().setAccountName("acme")
                    .setText("checkout").setTypes(List.of("application")), null, null)));
            // LIMIT 2 selects a1 and a2, but with 1 and 10 as the last arguments only a2 comes
            // back, so the first row is skipped.
            assertEquals(List.of("a2"), ids(search.query("acme", KEY,
                    new EntityQuery().setQuery("SELECT * FROM application LIMIT 2"), 1, 10)));
        }
    }
}
