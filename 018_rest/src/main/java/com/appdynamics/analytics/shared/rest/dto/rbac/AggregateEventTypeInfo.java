/*
 * Collects event types, their sub-types and the allowed sub-type values into a three-level map:
 * event type to EventTypeInfo, sub-type to EventSubTypeInfo, and then a sorted set of values.
 * addEventTypeInfo creates missing levels on demand and passes the call down to the next level.
 * Each level stops at an empty or null key, but the levels above it are already created. For
 * example, ("A", "", "x") leaves A with no sub-types, and ("A", "s", "") leaves A.s with an empty
 * value set.
 */
package com.appdynamics.analytics.shared.rest.dto.rbac;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
public class AggregateEventTypeInfo {
    /**
     * Keyed by event type name, and each key matches its EventTypeInfo.eventType.
     */
    private Map<String, EventTypeInfo> eventTypeToInfo = new HashMap<>();

    public void addEventTypeInfo(String eventType, String subType, String subTypeValue) {
        if (StringUtils.isEmpty(eventType)) {
            return;
        }
        EventTypeInfo eventTypeInfo;
        // Reuses an existing entry so that repeated calls for the same type merge their sub-types.
        if (eventTypeToInfo.containsKey(eventType)) {
            eventTypeInfo = eventTypeToInfo.get(eventType);
        }
        else {
            eventTypeInfo = new EventTypeInfo(eventType);
            eventTypeToInfo.put(eventType, eventTypeInfo);
        }

        // Runs even when subType is empty, so the event type entry still remains with no
        // sub-types.
        eventTypeInfo.addEventSubTypeInfo(subType, subTypeValue);
    }

    @Data
    @Accessors(chain = true)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @NoArgsConstructor
    public static class EventTypeInfo {
        private String eventType;
        private Map<String, EventSubTypeInfo> subTypeToInfo = new HashMap<>();

        public EventTypeInfo(String eventType) {
            this();
            this.eventType = eventType;
        }

        public void addEventSubTypeInfo(String subType, String subTypeValue) {
            // An empty sub-type adds nothing at this level or below it.
            if (StringUtils.isEmpty(subType)) {
                return;
            }
            EventSubTypeInfo subTypeInfo;
            if (subTypeToInfo.containsKey(subType)) {
                subTypeInfo = subTypeToInfo.get(subType);
            }
            else {
                subTypeInfo = new EventSubTypeInfo(subType);
                subTypeToInfo.put(subType, subTypeInfo);
            }

            subTypeInfo.addEventSubTypeValue(subTypeValue);
        }
    }

    @Data
    @Accessors(chain = true)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @NoArgsConstructor
    public static class EventSubTypeInfo {
        private String eventSubType;
        /**
         * TreeSet drops duplicate values and keeps them in natural string order, so serialized
         * output is stable.
         */
        private Set<String> values = new TreeSet<>();

        public EventSubTypeInfo(String eventSubType) {
            this();
            this.eventSubType = eventSubType;
        }

        public void addEventSubTypeValue(String value) {
            // An empty or null value is skipped, but the sub-type entry has already been created.
            if (!StringUtils.isEmpty(value)) {
                values.add(value);
            }
        }
    }
}
