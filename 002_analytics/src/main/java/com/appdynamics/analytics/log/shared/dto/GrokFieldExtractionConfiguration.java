/*
 * Describes a grok extraction step whose output fields come from the pattern itself. getFieldInfos
 * compiles the pattern through FieldExtractor's shared grok instance, and getFieldNames takes its
 * names from that result, so both lists come from one compile step. The pattern is compiled again
 * on each call, with nothing cached.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.field.FieldExtractor;
import com.appdynamics.analytics.log.shared.validator.NoDuplicateFieldsInRegexString;
import com.appdynamics.analytics.log.shared.validator.RestrictedFieldNotExtractedInRegexString;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Extracts the fields that a grok pattern names, e.g. "%{IP:clientIp} %{WORD:verb}".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
public class GrokFieldExtractionConfiguration extends FieldExtractionConfiguration {

    @NotEmpty(message = "The grok pattern is missing")
    @NoDuplicateFieldsInRegexString
    @RestrictedFieldNotExtractedInRegexString
    String pattern;

    /**
     * Setting the type tag in the no-argument constructor means an instance made without the
     * pattern argument still reports GROK.
     */
    public GrokFieldExtractionConfiguration() {
        this.fieldConfigType = FieldConfigType.GROK;
    }

    public GrokFieldExtractionConfiguration(String pattern) {
        this();
        this.pattern = pattern;
    }

    @Override
    public List<String> getFieldNames() {
        ImmutableList.Builder<String> names = ImmutableList.builder();
        for (LogField field : getFieldInfos()) {
            names.add(field.getFieldName());
        }
        return names.build();
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        // A LinkedHashSet keeps aliases in pattern order and drops an alias repeated with the same
        // type, since LogField equality covers both name and type.
        Set<LogField> fields = new LinkedHashSet<>();
        // A null pattern yields an empty list instead of a compile failure; a pattern that does
        // not compile makes this call fail.
        if (pattern != null) {
            FieldExtractor.addGrokPatternAliasesToExtractedFields(pattern, fields);
        }
        ImmutableList.Builder<FieldInfo> infos = ImmutableList.builder();
        for (LogField field : fields) {
            // Each LogField becomes a FieldInfo with the name and the type the pattern assigns it.
            infos.add(new FieldInfo(field.getFieldName(), field.getType()));
        }
        return infos.build();
    }
}
