/*
 * Abstract base for extraction configurations, each of which reports the fields it yields, by name
 * and with type.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * The "fieldConfigType" property picks the subclass during deserialization; each subclass sets its own type.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "fieldConfigType")
@JsonSubTypes({
        // Subtype names must equal the FieldConfigType names the subclass constructors set, such
        // as AUTOREGEX. A JSON name outside this list fails deserialization.
        @JsonSubTypes.Type(value = GrokFieldExtractionConfiguration.class, name = "GROK"),
        @JsonSubTypes.Type(value = KeyValueExtractionConfiguration.class, name = "KEYVALUE"),
        @JsonSubTypes.Type(value = AutoRegexFieldExtractionConfiguration.class, name = "AUTOREGEX"),
        @JsonSubTypes.Type(value = ManualRegexFieldExtractionConfiguration.class, name = "MANUALREGEX"),
})
@Getter
@Setter
@EqualsAndHashCode
public abstract class FieldExtractionConfiguration {
    // Package-private so that subclass constructors in this package can set it; Lombok adds the
    // getter and setter.
    FieldConfigType fieldConfigType;

    // Ignored by Jackson, so the derived lists are not written out as JSON properties.
    @JsonIgnore
    abstract public List<String> getFieldNames();

    @JsonIgnore
    abstract public List<FieldInfo> getFieldInfos();
}
