/*
 * Holds a hand-written regex and the single field it fills. That one field, or nothing while the
 * field is unset, is what the configuration reports as its output names and infos.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.NoDuplicateFieldsInRegexString;
import com.appdynamics.analytics.log.shared.validator.RestrictedFieldNotExtractedInRegexString;
import com.appdynamics.analytics.log.shared.validator.ValidRegex;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Extracts one field with a regex written by hand; the regex names its group after the field.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
public class ManualRegexFieldExtractionConfiguration extends FieldExtractionConfiguration {

    @NotEmpty(message = "The regex is missing")
    @ValidRegex
    @NoDuplicateFieldsInRegexString
    @RestrictedFieldNotExtractedInRegexString
    String regex;

    @NotNull(message = "The field to extract is missing")
    @Valid
    LogField field;

    /**
     * The type tag is set here, and the two-argument constructor chains to this one so it gets the
     * tag too.
     */
    public ManualRegexFieldExtractionConfiguration() {
        this.fieldConfigType = FieldConfigType.MANUALREGEX;
    }

    public ManualRegexFieldExtractionConfiguration(String regex, LogField field) {
        this();
        this.regex = regex;
        this.field = field;
    }

    @Override
    public List<String> getFieldNames() {
        // A null field gives an empty list, because ImmutableList.of rejects a null element and
        // would throw.
        return field == null ? ImmutableList.<String>of() : ImmutableList.of(field.getFieldName());
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        // The field's type is copied as is, so a field left at its default type reports STRING.
        return field == null ? ImmutableList.<FieldInfo>of() : ImmutableList.of(new FieldInfo(field.getFieldName(), field.getType()));
    }
}
