/*
 * Abstract base for field transformations that Jackson deserializes polymorphically: the
 * fieldConfigType JSON property picks the subclass, so "MASK" yields MaskConfiguration and
 * "TYPE_CONVERSION" yields TypeConversionConfiguration. The class-level validators apply to every
 * subtype. Subclasses report the fields they touch through the two abstract getters.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.log.shared.validator.NoDuplicateFields;
import com.appdynamics.analytics.log.shared.validator.NoRestrictedFields;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "fieldConfigType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AddFieldConfiguration.class, name = "ADD"),
        @JsonSubTypes.Type(value = MaskConfiguration.class, name = "MASK"),
        @JsonSubTypes.Type(value = RenameConfiguration.class, name = "RENAME"),
        @JsonSubTypes.Type(value = TypeConversionConfiguration.class, name = "TYPE_CONVERSION"),
        @JsonSubTypes.Type(value = RemoveFieldConfiguration.class, name = "REMOVE"),
})
@NoRestrictedFields
@NoDuplicateFields
@Getter
@Setter
@EqualsAndHashCode
public abstract class FieldConfiguration {
    FieldConfigType fieldConfigType;

    // Excluded from JSON so this computed list is never serialized as a property.
    @JsonIgnore
    abstract public List<String> getFieldNames();

    @JsonIgnore
    abstract public List<FieldInfo> getFieldInfos();
}
