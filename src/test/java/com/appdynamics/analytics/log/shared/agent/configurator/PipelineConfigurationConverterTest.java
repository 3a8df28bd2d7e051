package com.appdynamics.analytics.log.shared.agent.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.analytics.message.api.MessagePack;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.appdynamics.analytics.pipeline.framework.StageFactories;
import com.appdynamics.common.util.configuration.ConfigurationHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A controller's log source configuration becomes a pipeline that the stage factories build and run.
 */
class PipelineConfigurationConverterTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @BeforeAll
    static void loadShippedProperties() {
        ConfigurationHelper.loadProperties("analytics-agent.properties");
    }

    private static PipelineConfiguration convert(String json) throws IOException {
        return PipelineConfigurationConverter.getPipelineConfigurationFromDTO(JSON.readValue(json, LogSourceConfigurationDTO.class));
    }

    @Test
    void everyConfigurationKindBecomesItsStageAndTheLineItsEvent() throws IOException {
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

        assertEquals(List.of("xform:multiline", "xform:map", "xform:field:add", "xform:field:add", "xform:grok", "xform:keyValue",
                        "xform:regex", "xform:dateTime", "xform:field:mask", "xform:field:rename", "xform:field:typeConversion",
                        "xform:field:add", "xform:field:remove", "xform:field:restrict", "xform:map2json", "xform:tap"),
                pipeline.getStages().stream().map(PipelineStageConfiguration::getUri).collect(Collectors.toList()));

        List<Object> out = StageFactories.run(new ObjectMapper(new YAMLFactory()).writeValueAsString(pipeline),
                "2024-03-01 10:00:00 WARN card=4111222 user=ann ms=250", "  continued", "2024-03-01 10:00:01 INFO next");
        assertEquals(2, out.size());
        MessagePack<?, ?> first = (MessagePack<?, ?>) out.get(0);
        assertEquals("log", first.getKey());
        Map<?, ?> event = JSON.readValue((String) first.getMessage(), Map.class);
        assertEquals("/var/log/app.log", event.get("source"));
        assertEquals("app-log", event.get("sourceType"));
        assertEquals("####222", event.get("card"));
        assertEquals("ann", event.get("login"));
        assertEquals(250, event.get("millis"));
        assertEquals("web", event.get("tier"));
        assertEquals(null, event.get("level"));
        assertEquals(1709287200000L, event.get("eventTimestamp"));
        // the masked value is masked in the message too
        assertEquals("2024-03-01 10:00:00 WARN card=####222 user=ann ms=250\n  continued", event.get("message"));
    }

    @Test
    void aSyslogSourceIsKeyedByPortAndProtocol() throws IOException {
        PipelineConfiguration pipeline = convert("{\"logSourceId\":\"s2\",\"sourceName\":\"net\",\"collectionType\":\"NETWORK\","
                + "\"sourceType\":\"syslog\",\"syslogConfigurationDTO\":{\"port\":5514,\"protocol\":\"TCP\"}}");
        assertEquals(Map.of("source", "5514-TCP"), pipeline.getStages().get(1).getProperties());
    }
}
