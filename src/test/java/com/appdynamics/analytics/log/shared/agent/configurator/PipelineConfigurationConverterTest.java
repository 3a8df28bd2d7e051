/*
 * Reads log source configurations from JSON into LogSourceConfigurationDTO, converts them with
 * PipelineConfigurationConverter and checks the resulting stages. The first test gives one
 * configuration of each extraction and field kind and asserts the whole ordered list of stage
 * URIs. The second checks the properties of a syslog source's stage. The shipped agent properties
 * are loaded once, before the tests run the converter.
 */
package com.appdynamics.analytics.log.shared.agent.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.appdynamics.common.util.configuration.ConfigurationHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A controller's log source configuration becomes the stages of a pipeline.
 */
class PipelineConfigurationConverterTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @BeforeAll
    static void loadShippedProperties() {
        // Loads the bundled analytics-agent.properties once for the whole class.
        ConfigurationHelper.loadProperties("analytics-agent.properties");
    }

    private static PipelineConfiguration convert(String json) throws IOException {
        // Uses a plain ObjectMapper, so the JSON keys must match the DTO's property names.
        return PipelineConfigurationConverter.getPipelineConfigurationFromDTO(JSON.readValue(json, LogSourceConfigurationDTO.class));
    }

    @Test
    void everyConfigurationKindBecomesItsStageInThePipelineOrder() throws IOException {
        // Three extractions and five field configurations, plus multi-line and timestamp settings.
        PipelineConfiguration pipeline = convert("{\"logSourceId\":\"s1\",\"sourceName\":\"app\",\"collectionType\":\"FILE\","
                + "\"enabled\":true,\"sourceType\":\"app-log\",\"numThreads\":1,"
                + "\"fileConfigurationDTO\":{\"path\":\"/var/log/app.log\"},"
                + "\"multiLineConfiguration\":{\"matchType\":\"STARTS_WITH\",\"matchValue\":\"20\"},"
                + "\"timestampConfiguration\":{\"timestampRegexPattern\":\"yyyy-MM-dd HH:mm:ss\",\"timeZone\":\"UTC\"},"
                + "\"extractionConfigurations\":["
                + "{\"fieldConfigType\":\"GROK\",\"pattern\":\"%{LOGLEVEL:level} card=%{NOTSPACE:card}\"},"
                + "{\"fieldConfigType\":\"KEYVALUE\",\"source\":\"message\",\"separators\":[\" \"],\"splits\":[\"=\"],"
                + "\"keyToField\":{\"ms\":{\"fieldName\":\"millis\"}}},"
                + "{\"fieldConfigType\":\"MANUALREGEX\",\"regex\":\"user=(?<user>\\\\w+)\",\"field\":{\"fieldName\":\"user\"}}],"
                + "\"fieldConfigurations\":["
                + "{\"fieldConfigType\":\"MASK\",\"fields\":[\"card\"],\"maskType\":\"REPEAT\",\"replaceString\":\"#\",\"startIndex\":1,\"endIndex\":4},"
                + "{\"fieldConfigType\":\"RENAME\",\"fields\":{\"user\":\"login\"}},"
                + "{\"fieldConfigType\":\"TYPE_CONVERSION\",\"fields\":[\"millis\"],\"type\":\"INTEGER\"},"
                + "{\"fieldConfigType\":\"ADD\",\"field\":\"tier\",\"value\":\"web\"},"
                + "{\"fieldConfigType\":\"REMOVE\",\"fields\":[\"level\"]}]}");

        // Expected order: multiline first, then a map and two field adds, then grok, keyValue and
        // regex in the order they are listed, then dateTime. After that come the field
        // configurations in the order they are listed, and finally restrict, map2json and tap.
        assertEquals(List.of("xform:multiline", "xform:map", "xform:field:add", "xform:field:add", "xform:grok", "xform:keyValue",
                        "xform:regex", "xform:dateTime", "xform:field:mask", "xform:field:rename", "xform:field:typeConversion",
                        "xform:field:add", "xform:field:remove", "xform:field:restrict", "xform:map2json", "xform:tap"),
                pipeline.getStages().stream().map(PipelineStageConfiguration::getUri).collect(Collectors.toList()));
    }

    @Test
    void aSyslogSourceIsKeyedByPortAndProtocol() throws IOException {
        PipelineConfiguration pipeline = convert("{\"logSourceId\":\"s2\",\"sourceName\":\"net\",\"collectionType\":\"NETWORK\","
                + "\"sourceType\":\"syslog\",\"syslogConfigurationDTO\":{\"port\":5514,\"protocol\":\"TCP\"}}");
        // The second stage's only property is source, made of port and protocol joined by a
        // hyphen: 5514 and TCP give 5514-TCP.
        assertEquals(Map.of("source", "5514-TCP"), pipeline.getStages().get(1).getProperties());
    }
}
