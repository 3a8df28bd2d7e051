/*
 * Base configuration for a log source, which Jackson builds as a tail or syslog subtype chosen by
 * the JSON "type" property. It holds flags, identity, the source type and extracted field
 * patterns. getId falls back to the name when no id is set, a null remote flag counts as false,
 * and the local flag is the negation of the remote flag and is left out of JSON.
 */
package com.appdynamics.analytics.agent.source;

import com.appdynamics.analytics.agent.source.syslog.SyslogSourceConfiguration;
import com.appdynamics.analytics.agent.source.tail.TailLogSourceConfiguration;
import com.appdynamics.analytics.pipeline.xform.grok.NonGrokPattern;
import com.appdynamics.common.util.item.Item;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A payload such as {"type":"syslogSourceConfiguration", ...} deserializes into
 * SyslogSourceConfiguration, and "tailLogSourceConfiguration" selects TailLogSourceConfiguration.
 */
@EqualsAndHashCode
@ToString
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = TailLogSourceConfiguration.class, name = "tailLogSourceConfiguration"),
               @JsonSubTypes.Type(value = SyslogSourceConfiguration.class, name = "syslogSourceConfiguration")
})
public class LogSourceConfiguration implements Item<Object> {


    @Getter
    @Setter
    boolean enabled;

    // Kept as a wrapper so an absent value stays null; isRemoteConfigured turns null into false.
    @Getter
    @Setter
    Boolean remoteConfigured;

    @Getter
    @Setter
    String importedFromSourceId;

    @Getter
    @Setter
    boolean disableImportedSourceId;

    @Getter
    @Setter
    long revisionNumber;

    @Getter
    @Setter
    @Valid
    String name;

    // Has no Lombok getter because getId below supplies the read with a fallback to name.
    @Setter
    String id;

    @Getter
    @Setter
    @NotBlank
    String sourceType;

    @Getter
    @Setter
    Set<NonGrokPattern> extractedFieldPatterns;

    @Getter
    @Setter
    int collectLastNHours;

    @Getter
    @Setter
    boolean correctDuplicateTimestamp;


    public LogSourceConfiguration() {

    }

    public LogSourceConfiguration(String name, String id, boolean enabled, String sourceType, Set<NonGrokPattern> extractedFieldPatterns,
                                  int collectLastNHours, boolean correctDuplicateTimestamp) {
        this.name = name;
        this.id = id;
        this.enabled = enabled;
        this.sourceType = sourceType;

        this.extractedFieldPatterns = extractedFieldPatterns;
        this.collectLastNHours = collectLastNHours;
        this.correctDuplicateTimestamp = correctDuplicateTimestamp;
    }


    // Example: with id null and name "app-logs" this returns "app-logs"; once an id is set it wins
    // over the name.
    @Override
    public Object getId() {
        if(id == null) {
            return name;
        } else {
            return id;
        }
    }

    public boolean isRemoteConfigured() {
        return remoteConfigured != null ? remoteConfigured : false;
    }


    // JsonIgnore keeps this derived flag out of serialized output, so only remoteConfigured
    // round-trips.
    @JsonIgnore
    public boolean isLocalConfigured() {
        return !isRemoteConfigured();
    }

}
