/*
 * Holds the settings for pulling key-value pairs out of one source field, with lists of
 * separators, splits and optional trim strings, and a map from keys to output fields. Both
 * constructors fix the inherited fieldConfigType to KEYVALUE. Output field names and infos are
 * read from the map values only, and each call returns a new immutable copy.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.NotEmpty;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper=true)
public class KeyValueExtractionConfiguration extends FieldExtractionConfiguration {

    @NotEmpty(message = "The field to extract key-value pairs is missing")
    String source;

    @NotEmpty(message = "The separators for key-value pairs is missing")
    List<String> separators;

    @NotEmpty(message = "The split for key-value pairs is missing")
    List<String> splits;

    List<String> trim;

    @NotEmpty(message = "Include for key-value pairs is missing")
    Map<String, FieldInfo> keyToField;

    public KeyValueExtractionConfiguration() {
        // The type is set in the constructor because it is inherited and not among the settable
        // fields declared here.
        this.fieldConfigType = FieldConfigType.KEYVALUE;
    }

    public KeyValueExtractionConfiguration(String source, List<String> separators, List<String> splits, List<String> trim, Map<String, FieldInfo> keyToField) {
        this.source = source;
        this.separators = separators;
        this.splits = splits;
        this.trim = trim;
        this.keyToField = keyToField;
        this.fieldConfigType = FieldConfigType.KEYVALUE;
    }

    /**
     * Get all of the field names that this configuration will produce as part of extraction
     *
     * @return List of field names that will be generated as part of extraction
     */
    @Override
    public List<String> getFieldNames() {
        List<String> stringFields = new ArrayList<>();
        // A null map yields an empty list instead of an exception, since this can be called before
        // validation has rejected a missing map.
        if (keyToField != null) {
            for (FieldInfo field : keyToField.values()) {
                // Names come from the map values, not the keys. They follow the map's iteration
                // order, and duplicate names are kept.
                stringFields.add(field.getFieldName());
            }
        }
        return ImmutableList.copyOf(stringFields);
    }

    @Override
    public List<FieldInfo> getFieldInfos() {
        if (keyToField != null) {
            // Guava's copyOf throws on null elements, so a null FieldInfo value fails here.
            return ImmutableList.copyOf(keyToField.values());
        }

        return ImmutableList.<FieldInfo>of();
    }
}
