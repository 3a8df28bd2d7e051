/*
 * Supplies an event type's mapping by reading a classpath resource as UTF-8 text on the first
 * request and keeping that text in a field for later calls. Equality and hash code use only the
 * event type name.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice.creator;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.io.InputStream;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.io.IOUtils;

@ToString
@EqualsAndHashCode(of = "eventTypeName")
public class FileBasedEventTypeCreator implements EventTypeCreator {

    @Getter
    protected final String eventTypeName;
    protected final String eventTypeMappingPath;
    protected String eventTypeMapping;

    public FileBasedEventTypeCreator(String eventTypeName, String eventTypeMappingPath) {
        this.eventTypeName = eventTypeName;
        this.eventTypeMappingPath = eventTypeMappingPath;
    }

    public String getEventTypeMapping() {
        if (eventTypeMapping != null) {
            return eventTypeMapping;
        }

        // The path is resolved relative to this class, so a leading slash makes it absolute from
        // the classpath root. Throwables.propagate always throws, so an IOException leaves the
        // method unchecked and nothing is stored.
        try(InputStream is = FileBasedEventTypeCreator.class.getResourceAsStream(eventTypeMappingPath)) {
            eventTypeMapping = IOUtils.toString(is, "UTF-8");
        } catch (IOException e) {
            Throwables.propagate(e);
        }
        return eventTypeMapping;
    }

}
