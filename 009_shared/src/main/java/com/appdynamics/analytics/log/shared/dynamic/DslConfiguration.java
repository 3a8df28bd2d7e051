package com.appdynamics.analytics.log.shared.dynamic;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A job file of version 1: its source (type file or syslog), the fields added to each event (sourceType
 * among them), and optionally how lines join into events, grok patterns that extract fields from the
 * message, and the pattern of the event's timestamp.
 */
@Data
public class DslConfiguration implements JobConfiguration {

    int version = 1;

    boolean enabled = true;

    @Valid
    @NotNull
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
    @JsonSubTypes({@JsonSubTypes.Type(value = FileConfiguration.class, name = "file"),
                   @JsonSubTypes.Type(value = SyslogConfiguration.class, name = "syslog")})
    SourceConfiguration source;

    @NotEmpty
    Map<String, Object> fields;

    /**
     * startsWith or regex: a line that matches begins a new event.
     */
    Map<String, String> multiline;

    List<String> grok;

    /**
     * pattern (and optionally source) of the event's timestamp.
     */
    Map<String, String> eventTimestamp;
}
