package com.appdynamics.analytics.shared.rest.client.adql;

import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rewrites an ADQL query so that it carries the caller's per-event-type access filters. A null
 * result means access is denied.
 */
public class EventAccessFilterEnforcer {
    private static final Logger log = LoggerFactory.getLogger(EventAccessFilterEnforcer.class);

    private EventAccessFilterEnforcer() {
        // no instantiation of this class. It has only static methods.
    }

    /**
     * Adds the Event Access Filter for the query's event type to the where clause of the given ADQL query.
     *
     * @param originalQuery Query to add the Event Access Filter to.
     * @param eventAccessPermissions Permissions to apply; if null, the query is returned unchanged.
     *
     * @return ADQL query with Event Access Filter added to it, the original query if no filter applies,
     *         or null if access to the event type is not granted.
     */
    public static String applyEventAccessPermissionsToQuery(String originalQuery,
                                                            EventAccessPermissions eventAccessPermissions) {
        EventAccessFilterQueryMetadata queryMetadata = EventAccessFilterQueryMetadata.
                getEventAccessFilterQueryMetadata(originalQuery);

        return applyEventAccessPermissionsToQuery(queryMetadata, eventAccessPermissions);
    }

    /**
     * Checks in order. Null permissions or blanket access return the query unchanged. A null
     * filter map or a missing entry returns null. A null or empty filter set returns the query
     * unchanged. Anything else rebuilds the query.
     */
    public static String applyEventAccessPermissionsToQuery(EventAccessFilterQueryMetadata queryMetadata,
                                                            EventAccessPermissions eventAccessPermissions) {
        //return original query when eventAccessPermissions is null.
        if (eventAccessPermissions == null) {
            return queryMetadata.getOriginalQuery();
        }

        String eventType = queryMetadata.getNormalizedEventType();
        // Any event type not in INTERNAL_EVENT_TYPES counts as custom, including unknown ones.
        boolean isCustomEventType = !SchemaNameConstants.INTERNAL_EVENT_TYPES.contains(eventType);

        boolean allowed = (isCustomEventType && eventAccessPermissions.isAccessToAllCustomEventTypes())
                || (!isCustomEventType && eventAccessPermissions.isAccessToAllInternalEventTypes());

        if (allowed) {
            return queryMetadata.getOriginalQuery();
        }

        Map<String, Map<String, Set<String>>> eventAccessFilters = eventAccessPermissions.getEventAccessFilters();

        if (eventAccessFilters == null) {
            return null;
        }

        if (!eventAccessFilters.containsKey(eventType)) {
            // This means no access to the event type is granted.
            return null;
        }

        // Note this check has to be after eventAccessFilters != null check
        Map<String, Set<String>> eventFilters = eventAccessFilters.get(eventType);

        // A present entry whose value is null grants unrestricted access to that type.
        if (eventFilters == null) {
            return queryMetadata.getOriginalQuery();
        }

        if (eventFilters.size() > 0) {
            // The query is rebuilt as the select/from part, then the where clause merged with
            // eventFilters, then the rest. Doubling the length is only a capacity hint.
            StringBuilder updatedQuery = new StringBuilder(queryMetadata.getOriginalQuery().length() * 2);
            updatedQuery.append(queryMetadata.getSelectAndFromString());
            updatedQuery.append(queryMetadata.getWhereString(eventFilters));
            updatedQuery.append(queryMetadata.getStringAfterWhere());
            log.debug("Event Access Filter enforced on query [{}] to updated query [{}]",
                    queryMetadata.getOriginalQuery(), updatedQuery);

            return updatedQuery.toString();

        } else {
            return queryMetadata.getOriginalQuery();
        }
    }
}
