package com.appdynamics.analytics.shared.rest.client.eventservice.creator;

/**
 * Supplies the mapping of an event type that a client creates on first use.
 */
public interface EventTypeCreator {

    String getEventTypeName();

    String getEventTypeMapping();
}
