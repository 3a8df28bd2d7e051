/*
 * Checks how EventAccessFilterEnforcer rewrites an ADQL query under event access permissions: the
 * allowed values of a field become an OR of equality tests inside the WHERE clause, and a query on
 * an event type without access comes back as null. The filters helper builds permissions with both
 * flags false and one event type mapped to one field and its allowed values.
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class EventAccessFilterEnforcerTest {

    private static EventAccessPermissions filters(String eventType, String field, String... values) {
        Map<String, Map<String, Set<String>>> filters =
                ImmutableMap.of(eventType, ImmutableMap.of(field, ImmutableSet.copyOf(values)));
        return new EventAccessPermissions(false, false, filters);
    }

    @Test
    void theFilterLandsInTheWhereClauseOfTheQuery() {
        // An existing condition is wrapped in parentheses and ANDed with the permission filter,
        // which ORs one comparison per allowed value, while LIMIT stays at the end.
        assertEquals("SELECT a, b FROM orders WHERE (a = 1) AND (region=\"eu\" OR region=\"us\") LIMIT 5",
                EventAccessFilterEnforcer.applyEventAccessPermissionsToQuery(
                        "SELECT a, b FROM orders WHERE a = 1 LIMIT 5", filters("orders", "region", "eu", "us")));

        // without a WHERE clause one is added after the relation
        assertEquals("SELECT * FROM orders WHERE (region=\"eu\") LIMIT 5",
                EventAccessFilterEnforcer.applyEventAccessPermissionsToQuery(
                        "SELECT * FROM orders LIMIT 5", filters("orders", "region", "eu")));
    }

    @Test
    void accessIsDecidedByTheNormalizedEventType() {
        // a friendly name is mapped to its schema name, which is an internal event type
        EventAccessPermissions internalOnly = new EventAccessPermissions(true, false, null);
        // With the first flag set and no filter map, the query on an internal type comes back
        // unchanged, with no filter added.
        assertEquals("SELECT * FROM transactions",
                EventAccessFilterEnforcer.applyEventAccessPermissionsToQuery("SELECT * FROM transactions", internalOnly));

        // a custom event type with no filter entry is denied
        assertNull(EventAccessFilterEnforcer.applyEventAccessPermissionsToQuery("SELECT * FROM orders", internalOnly));
        // Filters given for a different event type grant no access to orders either.
        assertNull(EventAccessFilterEnforcer.applyEventAccessPermissionsToQuery(
                "SELECT * FROM orders", filters("other", "region", "eu")));
    }

    @Test
    void permittedValuesAreWrittenAsStringConstants() {
        // Values containing a hyphen or a space must still parse back as string constants; the
        // rewritten query is parsed again and both sides of the OR are compared as a set, so their
        // order does not matter.
        String query = EventAccessFilterEnforcer.applyEventAccessPermissionsToQuery(
                "SELECT * FROM orders", filters("orders", "region", "us-east", "eu west"));
        OrFilter filter = (OrFilter) ADQLQueryParser.parseQuery(query, FuzzyEventTypeResolver.noOpResolver()).getFilter();
        assertEquals(ImmutableSet.of("us-east", "eu west"), ImmutableSet.of(
                ((CompareFilter) filter.getLeft()).getValue().getValue(), ((CompareFilter) filter.getRight()).getValue().getValue()));
    }
}
