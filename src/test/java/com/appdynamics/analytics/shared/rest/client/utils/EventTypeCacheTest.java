/*
 * Checks the event-type cache's keying and eviction. Entries are keyed by account and event type
 * together. The eviction call removes an entry only for an error that has both status 404 and code
 * "Missing.EventType", and it leaves every other entry in place.
 */
package com.appdynamics.analytics.shared.rest.client.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.client.common.exceptions.RestException;

import org.junit.jupiter.api.Test;

class EventTypeCacheTest {

    @Test
    void onlyAMissingEventTypeEvictsItsEntry() {
        EventTypeCache cache = new EventTypeCache();
        cache.setEventType("acme", "orders");
        cache.setEventType("acme", "carts");
        // the per-thread lookup key is reused, so the stored entries must stay as they were set
        assertTrue(cache.containsEventType("acme", "orders"));
        assertTrue(cache.containsEventType("acme", "carts"));
        // The same event type under another account is not found, so the account is part of the
        // key.
        assertFalse(cache.containsEventType("other", "orders"));

        // A 404 with no error code, and the right code with status 409, both leave the entry
        // cached.
        cache.invalidateLocalCacheIfEventTypeNotFound(new RestException(404, null, "no such route"), "acme", "orders");
        cache.invalidateLocalCacheIfEventTypeNotFound(new RestException(409, "Missing.EventType", "odd"), "acme", "orders");
        assertTrue(cache.containsEventType("acme", "orders"));

        cache.invalidateLocalCacheIfEventTypeNotFound(new RestException(404, "Missing.EventType", "gone"), "acme", "orders");
        assertFalse(cache.containsEventType("acme", "orders"));
        // Evicting "orders" leaves "carts" of the same account in place.
        assertTrue(cache.containsEventType("acme", "carts"));
    }
}
