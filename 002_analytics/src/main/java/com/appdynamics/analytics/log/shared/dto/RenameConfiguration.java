package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.NoDuplicateFieldsInMap;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Renames fields: each key of the map is a field, its value the new name. The new names are the names this
 * configuration produces.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
public class RenameConfiguration extends FieldConfiguration {

    @NotEmpty(message = "The fields to rename are missing")
    @NoDuplicateFieldsInMap
    Map<String, String> fields;

    public RenameConfiguration() {
        this.fieldConfigType = FieldConfigType.RENAME;
    }

    @Override
    public List<String> getFieldNames() {
        return fields == null ? ImmutableList.<String>of() : ImmutableList.copyOf(fields.values());
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        return FieldInfo.of(getFieldNames(), null);
    }
}
