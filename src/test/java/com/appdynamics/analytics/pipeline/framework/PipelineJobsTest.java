/*
 * Builds pipelines from YAML stage lists through StageFactories.run, feeds them log lines and
 * inspects what the last stage receives, usually one map of field names to values per event. Each
 * pipeline chains transform stages by uri and mostly starts with xform:map, which turns the raw
 * line into a map holding the line under message, so later stages can read and add fields. The
 * tests cover multi-line grouping, extraction by grok, regex and key-value, timestamp parsing,
 * filtering and deduplication, the field stages, JSON conversion with the tap, and refusal of bad
 * configurations. The field helper compares values by their string form because extracted values
 * may be wrapped objects.
 */
package com.appdynamics.analytics.pipeline.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.message.api.MessagePack;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The pipeline jobs: each pipeline is built from YAML through the stage factories of the shipped
 * agent configuration and fed log lines.
 */
class PipelineJobsTest {

    @Test
    void multiLineGroupingJoinsAStackTraceToItsFirstLine() {
        // The multiline stage starts a new event at each line matching the date regex and appends
        // the other lines with a newline, so the four lines become two events: the error with its
        // two trace lines, and the retry line, which must be handed on by the time run() has
        // stopped the pipeline.
        List<Object> events = StageFactories.run(String.join("\n",
                "stages:",
                "  - uri: xform:multiline",
                "    properties: {regex: '\\d{4}-\\d{2}-\\d{2} '}",
                "  - uri: xform:map"),
                "2024-03-01 10:00:00 ERROR request failed",
                "java.lang.IllegalStateException: no connection",
                "\tat com.example.Client.send(Client.java:42)",
                "2024-03-01 10:00:01 INFO retried");

        assertEquals(2, events.size());
        assertEquals("2024-03-01 10:00:00 ERROR request failed\njava.lang.IllegalStateException: no connection\n"
                + "\tat com.example.Client.send(Client.java:42)", field(events.get(0), "message"));
        assertEquals("2024-03-01 10:00:01 INFO retried", field(events.get(1), "message"));
    }

    @Test
    void grokRegexAndKeyValueTurnALineIntoFields() {
        // Grok reads level, guid and millis, with millis typed as integer, while count gets the
        // word "many", which is no integer. requestGuid copies guid into requestGUID. The regex
        // stage reads user and code, but "abc" fails INTEGER. keyValue splits on spaces and '=',
        // strips the quotes, keeps only user and path, and stores path as urlPath.
        List<Object> events = StageFactories.run(String.join("\n",
                "stages:",
                "  - uri: xform:map",
                "  - uri: xform:grok",
                "    properties:",
                "      patterns: ['%{LOGLEVEL:level} \\[%{REQUEST_GUID:guid}\\] took %{INT:millis:integer}ms %{WORD:count:integer}']",
                "  - uri: xform:requestGuid",
                "    properties: {source: guid}",
                "  - uri: xform:regex",
                "    properties:",
                "      regexPatterns:",
                "        - {regex: 'user=(?<user>\\w+)', alias: [user], valueType: [STRING]}",
                "        - {regex: 'code=(?<code>\\w+)', alias: [code], valueType: [INTEGER]}",
                "  - uri: xform:keyValue",
                "    properties: {separators: [' '], splits: ['='], trim: ['\"'], include: [user, path], keyToField: {path: urlPath}}"),
                "WARN [0f8fad5b-d9cb-469f-a165-70867728950e] took 250ms many user=ann code=abc path=\"/cart\"");

        Map<?, ?> event = (Map<?, ?>) events.get(0);
        assertEquals("WARN", field(event, "level"));
        // A typed extraction is stored inside a PositionalFieldInfo, and 250 is the integer parsed
        // from "250".
        assertEquals(250, ((com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo) event.get("millis")).getFieldValue());
        // requestGUID holds a plain string rather than a wrapped value, so it is compared
        // directly.
        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", event.get("requestGUID"));
        assertEquals("ann", field(event, "user"));
        assertEquals("/cart", field(event, "urlPath"));
        // Values that fail their type are not extracted.
        assertFalse(event.containsKey("count"));
        assertFalse(event.containsKey("code"));
    }

    @Test
    void timestampsAreParsedFilteredAndDeduplicated() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Nanoseconds are cut so that the formatted and re-parsed time yields exactly the
        // milliseconds expected below.
        String now = LocalDateTime.now().withNano(0).format(format);
        List<Object> events = StageFactories.run(String.join("\n",
                "stages:",
                "  - uri: xform:map",
                "  - uri: xform:dateTime",
                "    properties: {pattern: 'yyyy-MM-dd HH:mm:ss'}",
                "  - uri: xform:timestampFilter",
                "    properties: {collectLastNHours: 24}",
                "  - uri: xform:duplicateTimestamp"),
                LocalDateTime.now().minusHours(30).format(format) + " too old",
                now + " first",
                now + " second",
                "no timestamp");

        assertEquals(3, events.size());
        long first = (Long) ((Map<?, ?>) events.get(0)).get("eventTimestamp");
        // The expected value is the local time read as epoch milliseconds in the default time
        // zone, which is how Timestamp.valueOf reads it.
        assertEquals(java.sql.Timestamp.valueOf(LocalDateTime.parse(now, format)).getTime(), first);
        // The second line falls in the same second, so duplicateTimestamp moves it 1 ms later, to
        // first + 1, keeping the timestamps distinct.
        assertEquals(first + 1, ((Map<?, ?>) events.get(1)).get("eventTimestamp"));
        // A line without a parsable timestamp still passes the filter and is handed on, only
        // without eventTimestamp.
        assertFalse(((Map<?, ?>) events.get(2)).containsKey("eventTimestamp"));

        // ZZZ stands for a zone id such as Europe/Paris, one hour ahead of UTC in March
        List<Object> zoned = StageFactories.run(String.join("\n",
                "stages:",
                "  - uri: xform:map",
                "  - uri: xform:dateTime",
                "    properties: {pattern: 'yyyy-MM-dd HH:mm:ss ZZZ'}"),
                "2024-03-01 10:00:00 Europe/Paris checkout done");
        // Here the zone written in the line, not the default zone, decides the epoch value.
        assertEquals(1709283600000L, ((Map<?, ?>) zoned.get(0)).get("eventTimestamp"));
    }

    @Test
    void fieldStagesAddRemoveRenameMaskConvertAndRestrict() {
        // The assertions fix the combined result of the stage chain: the masks apply to the
        // message text as well as to the card field, card keeps its last four digits behind 12 '#'
        // (indexes 1 to 12 of 16 digits), total holds a double, the added sourceType and host
        // remain, and tmp and amount are gone.
        List<Object> events = StageFactories.run(String.join("\n",
                "stages:",
                "  - uri: xform:map",
                "  - uri: xform:grok",
                "    properties: {patterns: ['card=%{NOTSPACE:card} pin=%{INT:pin} amount=%{NUMBER:amount} tmp=%{WORD:tmp}']}",
                "  - uri: xform:field:add",
                "    properties: {sourceType: payments, host: web-1}",
                "  - uri: xform:field:remove",
                "    properties: {fields: [tmp, host]}",
                "  - uri: xform:field:rename",
                "    properties: {fields: [{field: amount, alias: total}, {field: pin, alias: message}]}",
                "  - uri: xform:field:mask",
                "    properties:",
                "      maskFields:",
                "        - {maskType: REPEAT, field: card, replaceString: '#', startIndex: 1, endIndex: 12}",
                "        - {maskType: REPLACE, field: pin, replaceString: '****'}",
                "  - uri: xform:field:typeConversion",
                "    properties: {fields: [{field: total, type: DOUBLE}]}",
                "  - uri: xform:field:restrict"),
                "card=4111111111111111 pin=1234 amount=12.50 tmp=x");

        Map<?, ?> event = (Map<?, ?>) events.get(0);
        assertEquals("card=############1111 pin=**** amount=12.50 tmp=x", field(event, "message"));
        assertEquals("############1111", field(event, "card"));
        // typeConversion turned the renamed total from the extracted text "12.50" into the double
        // 12.5, which is still wrapped as a positional value.
        assertEquals(12.5, ((com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo) event.get("total")).getFieldValue());
        assertEquals("payments", event.get("sourceType"));
        assertEquals("web-1", event.get("host"));
        assertFalse(event.containsKey("tmp"));
        assertFalse(event.containsKey("amount"));
    }

    @Test
    void mapToJsonAndTheTapHandOnOneJsonEventPerLineWithItsEventType() throws Exception {
        // map2json with clearMaps turns each event into one JSON string, and the tap wraps that
        // string in a MessagePack keyed by queueName, so two lines give two packs.
        List<Object> packs = StageFactories.run(String.join("\n",
                "stages:",
                "  - uri: xform:map",
                "  - uri: xform:field:add",
                "    properties: {sourceType: app-log}",
                "  - uri: xform:map2json",
                "    properties: {clearMaps: true}",
                "  - uri: xform:tap",
                "    properties: {queueName: log_events}"),
                "first line", "second line");

        assertEquals(2, packs.size());
        MessagePack<?, ?> pack = (MessagePack<?, ?>) packs.get(1);
        assertEquals("log_events", pack.getKey());
        Map<?, ?> json = new ObjectMapper().readValue((String) pack.getMessage(), Map.class);
        assertEquals("second line", json.get("message"));
        assertEquals("app-log", json.get("sourceType"));
        // pickupTimestamp is not set anywhere in the YAML, and it is only checked to be numeric
        // because its value depends on the clock.
        assertTrue(json.get("pickupTimestamp") instanceof Number);
    }

    @Test
    void anUnknownStageOrABadRegexIsRefused() {
        // Each bad configuration must fail with ConfigurationException while the pipeline is being
        // built: an unknown uri, whose name appears in the message, a regex with an unclosed
        // group, an unknown grok pattern name, and an unclosed character class.
        ConfigurationException unknown = assertThrows(ConfigurationException.class, () -> StageFactories.run(
                "stages: [{uri: 'xform:map'}, {uri: 'xform:nothing'}]"));
        assertTrue(unknown.getMessage().contains("xform:nothing"));
        assertThrows(ConfigurationException.class, () -> StageFactories.run(
                "stages: [{uri: 'xform:regex', properties: {regexPatterns: [{regex: 'a(?<b>c', alias: [b], valueType: [STRING]}]}}]"));
        assertThrows(ConfigurationException.class, () -> StageFactories.run(
                "stages: [{uri: 'xform:grok', properties: {patterns: ['%{NO_SUCH_PATTERN:x}']}}]"));
        assertThrows(ConfigurationException.class, () -> StageFactories.run(
                "stages: [{uri: 'xform:multiline', properties: {regex: '[unclosed'}}]"));
    }

    /**
     * Returns a field's string form, or null when the field is absent, so plain strings and
     * wrapped extracted values compare the same way.
     */
    private static Object field(Object event, String name) {
        Object value = ((Map<?, ?>) event).get(name);
        return value == null ? null : value.toString();
    }
}
