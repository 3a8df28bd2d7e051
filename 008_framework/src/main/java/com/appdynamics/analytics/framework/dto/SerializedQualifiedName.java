/*
 * A field's qualified name held as an ordered list of name segments, stored under the JSON key
 * "names". Lombok's generated equals and hashCode compare the list, so two names are equal when
 * their segments match in order.
 */
package com.appdynamics.analytics.framework.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.EqualsAndHashCode;

@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode
public class SerializedQualifiedName {

    private static final String NAMES = "names";

    @JsonProperty(NAMES)
    private final List<String> names;

    @JsonCreator
    public SerializedQualifiedName(@JsonProperty(NAMES) List<String> names) {
        Preconditions.checkNotNull(names, "names cannot be null");
        // Copies into an immutable list, so later changes to the caller's list cannot alter
        // equality or hashing; a null element fails here with NullPointerException.
        this.names = ImmutableList.copyOf(names);
    }

    @Override
    public String toString() {
        return "SerializedQualifiedName(names=" + this.getNames() + ")";
    }

    public List<String> getNames() {
        return names;
    }
}
