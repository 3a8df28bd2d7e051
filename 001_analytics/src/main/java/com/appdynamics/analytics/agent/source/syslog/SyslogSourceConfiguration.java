/*
 * Describes one syslog collector: the common log-source settings passed to the superclass, plus a
 * required nested SyslogInputConfiguration that holds the syslog and pipeline settings. Jackson
 * builds it through the annotated constructor and skips unknown JSON properties. SyslogSource
 * checks that it receives this type and reads the nested object to set up its workers and, later,
 * to find the server id.
 */
package com.appdynamics.analytics.agent.source.syslog;

import com.appdynamics.analytics.agent.source.LogSourceConfiguration;
import com.appdynamics.analytics.pipeline.xform.grok.NonGrokPattern;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Configuration specific to a syslog collector
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ToString
@EqualsAndHashCode(callSuper = true)
public class SyslogSourceConfiguration extends LogSourceConfiguration {

    @Getter
    @Setter
    @Valid
    @NotNull
    SyslogInputConfiguration syslogInputConfiguration;

    public SyslogSourceConfiguration() {
    }

    /**
     * Every field except syslogInputConfiguration goes to the superclass. JSON properties that are
     * missing bind as null, false or zero, depending on the parameter type.
     */
    @JsonCreator
    public SyslogSourceConfiguration(@JsonProperty("name") String name,
                                     @JsonProperty("id") String id,
                                     @JsonProperty("enabled") boolean enabled,
                                     @JsonProperty("sourceType") String sourceType,
                                     @JsonProperty("extractedFieldPatterns") Set<NonGrokPattern> extractedFieldPatterns,
                                     @JsonProperty("collectLastNHours") int collectLastNHours,
                                     @JsonProperty("syslogInputConfiguration") SyslogInputConfiguration syslogInputConfiguration,
                                     @JsonProperty("duplicateTimestampCorrection") boolean duplicateTimestampCorrection) {
        super(name, id, enabled, sourceType, extractedFieldPatterns, collectLastNHours, duplicateTimestampCorrection);
        this.syslogInputConfiguration = syslogInputConfiguration;
    }
}
