/*
 * Lists fields whose values are converted to one target type, with an optional format. Each listed
 * field is reported with that target type, so later steps see the converted type.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.ValidTypeConversionConfiguration;
import com.appdynamics.common.util.type.ValueType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Converts the values of the fields to the type; a TIMESTAMP conversion reads them with the format.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
@ValidTypeConversionConfiguration
public class TypeConversionConfiguration extends FieldConfiguration {

    @NotEmpty(message = "The fields to convert are missing")
    List<String> fields;

    @NotNull(message = "The type to convert to is missing")
    ValueType type;

    /**
     * No field annotation checks the format; only the class-level validator sees it together with
     * the type.
     */
    String format;

    public TypeConversionConfiguration() {
        this.fieldConfigType = FieldConfigType.TYPE_CONVERSION;
    }

    @Override
    public List<String> getFieldNames() {
        // A null list yields an empty result instead of failing.
        return fields == null ? ImmutableList.<String>of() : ImmutableList.copyOf(fields);
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        // Every field gets the target type; if the type is null, the infos carry a null type.
        return FieldInfo.of(fields, type);
    }
}
