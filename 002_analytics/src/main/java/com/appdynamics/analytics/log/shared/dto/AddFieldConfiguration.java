/*
 * Configuration DTO that adds one fixed-value field. It reports that field, with its type, to code
 * that asks configurations for their field names and infos.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.AddFieldNotMessage;
import com.appdynamics.common.util.type.ValueType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Adds a field with a fixed value to every event.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
public class AddFieldConfiguration extends FieldConfiguration {

    @NotEmpty(message = "The field to add is missing")
    @AddFieldNotMessage
    String field;

    String value;

    /**
     * Defaults to STRING, but JSON or the constructor can set null, and getFieldInfos then passes
     * the null on.
     */
    ValueType type = ValueType.STRING;

    public AddFieldConfiguration() {
        // Sets the inherited type discriminator. The three-argument constructor calls this one
        // first, so it is set there too.
        this.fieldConfigType = FieldConfigType.ADD;
    }

    public AddFieldConfiguration(String field, String value, ValueType type) {
        this();
        this.field = field;
        this.value = value;
        this.type = type;
    }

    @Override
    public List<String> getFieldNames() {
        // Returns an empty list when the field is unset, because ImmutableList.of rejects null.
        return field == null ? ImmutableList.<String>of() : ImmutableList.of(field);
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        return field == null ? ImmutableList.<FieldInfo>of() : ImmutableList.of(new FieldInfo(field, type));
    }
}
