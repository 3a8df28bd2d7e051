/*
 * Remembers in memory which account-name and event-type pairs were recorded as created or updated,
 * in one concurrent set shared by all threads. Lookups and removals fill a per-thread reusable key
 * instead of allocating one per call. Only setEventType inserts into the set, and it inserts
 * key.clone() rather than that per-thread instance. A RestException that signals a missing event
 * type drops the pair, so the next containsEventType returns false for it.
 */
package com.appdynamics.analytics.shared.rest.client.utils;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventTypeCache {

    private static final Logger log = LoggerFactory.getLogger(EventTypeCache.class);

    /**
     * A set view over a ConcurrentHashMap, so threads can add, remove and look up at the same time
     * without external locking.
     */
    private final Set<AccountNameEventTypeKey> createdOrUpdatedEventTypes = Collections.newSetFromMap(new ConcurrentHashMap<AccountNameEventTypeKey, Boolean>());
    private final ThreadLocal<AccountNameEventTypeKey> tlsAccountNameEventTypeKey = new ThreadLocal<AccountNameEventTypeKey>() {
        @Override
        protected AccountNameEventTypeKey initialValue() {
            // This empty key is a placeholder: every method calls reuse on it before using it.
            return new AccountNameEventTypeKey("", "");
        }
    };

    public void invalidateLocalCacheIfEventTypeNotFound(RestException e, String accountName, String eventType) {
        // Both checks must hold. A 404 with any other sub-status code leaves the cache as it is,
        // and Objects.equals copes with a null code.
        if (e.getStatusCode() == 404 && Objects.equals(StandardErrorSubStatusCodes.MISSING_EVENT_TYPE.getSubStatusCode(), e.getCode())) {
            invalidateLocalEventTypeCache(accountName, eventType);
        }
    }

    public void invalidateLocalEventTypeCache(String accountName, String eventType) {
        AccountNameEventTypeKey key = tlsAccountNameEventTypeKey.get();
        key.reuse(accountName, eventType);
        createdOrUpdatedEventTypes.remove(key);
        log.debug("Removed event type [{}] associated to account [{}] from the local cache", eventType, accountName);
    }

    public void clear(){
        createdOrUpdatedEventTypes.clear();
    }

    public boolean containsEventType(String accountName, String eventType) {
        AccountNameEventTypeKey key = tlsAccountNameEventTypeKey.get();
        key.reuse(accountName, eventType);

        return createdOrUpdatedEventTypes.contains(key);
    }

    public boolean setEventType(String accountName, String eventType) {
        AccountNameEventTypeKey key = tlsAccountNameEventTypeKey.get();
        key.reuse(accountName, eventType);

        // add returns true only when the pair was not already present. Storing the clone keeps
        // this thread's later reuse calls from altering an element already in the set.
        return createdOrUpdatedEventTypes.add(key.clone());
    }

}
