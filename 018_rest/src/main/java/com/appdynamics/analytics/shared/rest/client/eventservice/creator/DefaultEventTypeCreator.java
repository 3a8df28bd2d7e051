/*
 * Holds an event type name and its mapping text exactly as given and returns them unchanged.
 * Equality and hash code use only the name, so two creators with the same name but different
 * mappings count as equal.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice.creator;

import java.beans.ConstructorProperties;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(of = "eventType")
public class DefaultEventTypeCreator implements EventTypeCreator {
    private String eventType;
    private String eventTypeMapping;

    @ConstructorProperties({"eventType", "eventTypeMapping"})
    public DefaultEventTypeCreator(String eventType, String eventTypeMapping) {
        this.eventType = eventType;
        this.eventTypeMapping = eventTypeMapping;
    }

    @Override
    public String getEventTypeMapping() {
        return eventTypeMapping;
    }

    @Override
    public String getEventTypeName() {
        return eventType;
    }
}
