/*
 * Defines the contract for an account's event schemas: create them, list their names, get a
 * resolver for lookups, apply change sets and delete them. Every operation is scoped by an account
 * id.
 */
package com.appdynamics.analytics.framework.addl;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public interface SchemaManager {

    void createEventSchema(String accountId, EventSchema eventSchema);

    EventSchemaResolver resolverForAccount(String accountId);

    Collection<String> getAllEventSchemaNames(String accountId);

    /**
     * Customer-created and internally created custom schemas are updated through separate methods.
     * Each takes an ordered list of change sets and a callback on an EventSchema. The callback's
     * Void result can only be null, so only its side effects matter.
     */
    void updateCustomerCreatedEventSchema(String accountId, String esName,
                                          List<EventSchemaChangeSet> changes,
                                          Function<EventSchema, Void> preValidateCallback);

    void updateInternallyCreatedCustomEventSchema(String accountId, String esName,
                                                  List<EventSchemaChangeSet> changes,
                                                  Function<EventSchema, Void> preValidateCallback);
    void deleteEventSchema(String accountId, String esName);
}
