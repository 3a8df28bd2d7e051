/*
 * Declares what a pluggable schema backend, identified by getDriverId, does when an event schema
 * is created, updated or deleted, each call receiving the owner id and driver-specific DriverData,
 * plus the factory for its SchemaService.
 */
package com.appdynamics.analytics.framework.addl;

import java.util.List;

public interface SchemaDriver {
    public String getDriverId();

    public void createEventSchema(String eventSchemaOwnerId, EventSchema eventSchema,
                                  DriverData driverData);

    public void updateEventSchema(String eventSchemaOwnerId, EventSchema oldEventSchema,
                                  EventSchema newEventSchema, List<EventSchemaChangeSet> eventSchemaChangeSets,
                                  DriverData driverData);

    public void deleteEventSchema(String eventSchemaOwnerId, String eventSchemaId,
                                  DriverData driverData);

    public SchemaService getSchemaService(
            DriverData driverData, EventSchema eventSchema);
}
