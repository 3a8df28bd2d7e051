/*
 * Turns a parsed job into the strings the job template fills in, serialising each stage's
 * properties to JSON through json. The constructor handles what both job versions share: the
 * enabled flag, the file or syslog source, the added fields, and the event type read from the
 * agent properties, which the tap's queue name depends on. from then adds the version 1 extraction
 * stages, leaving each one null when the job omits it. A failure while writing JSON surfaces as a
 * ConfigurationException.
 */
package com.appdynamics.analytics.log.shared.dynamic;

import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.appdynamics.common.util.configuration.ConfigurationHelper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.ToString;

/**
 * What the job template renders for a version 1 job: each stage's properties as JSON (which the YAML of the
 * pipeline takes as it is), null for the stages the job leaves out. Events go to the event type of the
 * agent property "eventType.log".
 */
@Getter
@ToString
public class TemplateConfiguration {

    /**
     * The agent property that holds the event type; it is also quoted in eventType's validation
     * message.
     */
    static final String EVENT_TYPE_LOG = "eventType.log";

    boolean enabled;
    @Nullable
    String file;
    @Nullable
    String syslog;
    @NotNull
    String fields;
    @Nullable
    String multiline;
    @Nullable
    String grok;
    @Nullable
    String eventTimestamp;
    @NotNull(message = "must be given by the agent property [" + EVENT_TYPE_LOG + "]")
    String eventType;
    @NotNull
    String tap;

    /**
     * Fills only what version 1 and version 2 jobs share; the version-specific stages are added
     * afterwards by each from.
     */
    TemplateConfiguration(JobConfiguration job, SourceConfiguration source, Map<String, Object> fields) {
        this.enabled = job.isEnabled();
        // Any source that is not a FileConfiguration is cast to SyslogConfiguration, so exactly
        // one of file and syslog is set and the other stays null.
        if (source instanceof FileConfiguration) {
            FileConfiguration fileSource = (FileConfiguration) source;
            // A LinkedHashMap, unlike Guava's ImmutableMap, accepts a null value if a getter
            // returns one, and it keeps the keys in insertion order in the JSON.
            Map<String, Object> tail = new LinkedHashMap<>();
            tail.put("path", fileSource.getPath());
            tail.put("nameGlob", fileSource.getNameGlob());
            tail.put("startAtEnd", fileSource.isStartAtEnd());
            tail.put("pathExtractedFieldsGrok", fileSource.getPathExtractedFieldsGrok());
            tail.put("startAtEndCreationThresholdMillis", fileSource.getStartAtEndCreationThresholdMillis());
            this.file = json(tail);
        } else {
            SyslogConfiguration syslogSource = (SyslogConfiguration) source;
            this.syslog = json(ImmutableMap.of("port", syslogSource.getPort(), "protocol", syslogSource.getProtocol(),
                    "numThreads", syslogSource.getNumThreads(), "charset", syslogSource.getCharset()));
        }
        this.fields = json(fields);
        // Read from the agent properties at construction. If the property is missing, eventType
        // stays null and its @NotNull message names the property to set.
        this.eventType = ConfigurationHelper.getProperties().getProperty(EVENT_TYPE_LOG);
        // Must follow the eventType assignment. It stays null along with eventType; with an
        // eventType of logs the tap is {"queueName":"logs"}.
        this.tap = eventType == null ? null : json(ImmutableMap.of("queueName", eventType));
    }

    /**
     * Runs the shared constructor first, then the three optional stages. Grok patterns are wrapped
     * under a patterns key, so ["p1"] becomes {"patterns":["p1"]}.
     */
    public static TemplateConfiguration from(DslConfiguration job) {
        TemplateConfiguration template = new TemplateConfiguration(job, job.getSource(), job.getFields());
        template.multiline = job.getMultiline() == null ? null : json(job.getMultiline());
        template.grok = job.getGrok() == null ? null : json(ImmutableMap.of("patterns", job.getGrok()));
        template.eventTimestamp = job.getEventTimestamp() == null ? null : json(job.getEventTimestamp());
        return template;
    }

    /**
     * Also used by the version 2 template for its stage properties. A serialisation error is
     * rethrown as a ConfigurationException naming the value and keeping the cause.
     */
    static String json(Object value) {
        try {
            return Reader.DEFAULT_JSON_MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new ConfigurationException("Job value [" + value + "] could not be written: " + e.getMessage(), e);
        }
    }
}
