package com.appdynamics.analytics.shared.rest.dto.rbac;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.beans.ConstructorProperties;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Jackson binds JSON through the all-args constructor using these names, so they must stay in
 * field declaration order.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"accessToAllInternalEventTypes", "accessToAllCustomEventTypes", "eventAccessFilters"})))
public class EventAccessPermissions {
    boolean accessToAllInternalEventTypes;
    boolean accessToAllCustomEventTypes;
    // Map from event type ID to a Map of event sub-types and any possible values of the sub-type that the role can access
    Map<String, Map<String, Set<String>>> eventAccessFilters;
}
