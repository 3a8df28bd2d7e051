/*
 * Lists fields to drop from events. The same names are reported as this configuration's field
 * names and, with no type, as its field infos.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.NoDuplicateFieldsInList;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Removes the fields from every event.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
public class RemoveFieldConfiguration extends FieldConfiguration {

    /**
     * Validation requires a non-empty list in which no name appears twice.
     */
    @NotEmpty(message = "The fields to remove are missing")
    @NoDuplicateFieldsInList
    List<String> fields;

    public RemoveFieldConfiguration() {
        this.fieldConfigType = FieldConfigType.REMOVE;
    }

    @Override
    public List<String> getFieldNames() {
        // Copying gives callers a list they cannot change; a null list yields an empty one.
        return fields == null ? ImmutableList.<String>of() : ImmutableList.copyOf(fields);
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        // The type is null because removing a field assigns it no type.
        return FieldInfo.of(fields, null);
    }
}
