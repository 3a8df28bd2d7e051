package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.MaskingStartIndexLessThanEndIndex;
import com.appdynamics.analytics.log.shared.validator.MaskingStartIndexMinValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Masks the values of the fields: REPEAT puts the replace string in place of each character from the start to
 * the end index (1-based, inclusive), REPLACE puts it in place of the whole value.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
@MaskingStartIndexMinValue
@MaskingStartIndexLessThanEndIndex
public class MaskConfiguration extends FieldConfiguration {

    @NotEmpty(message = "The fields to mask are missing")
    List<String> fields;

    @NotNull(message = "The mask type is missing")
    MaskTypeDTO maskType;

    String replaceString = "*";

    int startIndex = 1;

    int endIndex = 1;

    public MaskConfiguration() {
        this.fieldConfigType = FieldConfigType.MASK;
    }

    @Override
    public List<String> getFieldNames() {
        return fields == null ? ImmutableList.<String>of() : ImmutableList.copyOf(fields);
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        return FieldInfo.of(fields, null);
    }
}
