/*
 * Configuration DTO that extracts several typed fields with one regex. Its annotations check the
 * regex and the field list when it is validated. getFieldNames and getFieldInfos report the listed
 * fields in order and ignore the regex.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.NoDuplicateFieldsInListOfLogField;
import com.appdynamics.analytics.log.shared.validator.NoDuplicateFieldsInRegexString;
import com.appdynamics.analytics.log.shared.validator.RestrictedFieldNotExtractedInRegexString;
import com.appdynamics.analytics.log.shared.validator.ValidRegex;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.validation.Valid;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Extracts several fields with one regex whose named groups are the fields, e.g. "user=(?&lt;user&gt;\w+) id=(?&lt;id&gt;\d+)".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
public class AutoRegexFieldExtractionConfiguration extends FieldExtractionConfiguration {

    /**
     * These constraints apply only when a javax.validation validator runs, not during
     * deserialization or in the constructors.
     */
    @NotEmpty(message = "The regex is missing")
    @ValidRegex
    @NoDuplicateFieldsInRegexString
    @RestrictedFieldNotExtractedInRegexString
    String regex;

    @NotEmpty(message = "The fields to extract are missing")
    @NoDuplicateFieldsInListOfLogField
    @Valid
    List<LogField> fields;

    public AutoRegexFieldExtractionConfiguration() {
        // Sets the inherited discriminator to AUTOREGEX, matching this class's name in
        // FieldExtractionConfiguration's subtype list.
        this.fieldConfigType = FieldConfigType.AUTOREGEX;
    }

    public AutoRegexFieldExtractionConfiguration(String regex, List<LogField> fields) {
        this();
        this.regex = regex;
        this.fields = fields;
    }

    @Override
    public List<String> getFieldNames() {
        // An unset list gives an empty result instead of an exception. The builder rejects nulls,
        // so a LogField with a null name throws here.
        ImmutableList.Builder<String> names = ImmutableList.builder();
        if (fields != null) {
            for (LogField field : fields) {
                names.add(field.getFieldName());
            }
        }
        return names.build();
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        ImmutableList.Builder<FieldInfo> infos = ImmutableList.builder();
        if (fields != null) {
            for (LogField field : fields) {
                // The type is passed on as set, even when null. The regex stage builder, by
                // contrast, writes STRING for a null type.
                infos.add(new FieldInfo(field.getFieldName(), field.getType()));
            }
        }
        return infos.build();
    }
}
