/*
 * Reads log source configurations from JSON and runs CommonReader.validate on them. A
 * configuration using each extraction and field kind must pass. Reserved field names, duplicate
 * fields and bad mask, conversion and regex settings must raise ConfigurationException with a
 * specific message. source builds a file source around the given extraction and field arrays, read
 * deserializes it, and refusal asserts that validation throws and returns the message for a
 * contains check. The file path grok in every source extracts a field named app, which the
 * duplicate checks rely on.
 */
package com.appdynamics.analytics.log.shared.dto;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.common.util.configuration.CommonReader;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * The validators on the controller's log source configurations, read from JSON as the controller sends them.
 */
class LogSourceConfigurationValidationTest {

    /**
     * A file source with the given extraction and field configurations.
     */
    static String source(String extractions, String fields) {
        // Both arguments are spliced in raw between array brackets, so each must be zero or more
        // complete JSON objects separated by commas. An empty string gives an empty array.
        return "{\"logSourceId\":\"s1\",\"revisionNumber\":1,\"sourceName\":\"app\",\"collectionType\":\"FILE\",\"enabled\":true,"
                + "\"sourceType\":\"app-log\",\"numThreads\":1,\"timestampConfiguration\":{},"
                + "\"fileConfigurationDTO\":{\"path\":\"/var/log/app/*.log\",\"pathExtractedFieldsGrok\":\"/var/log/%{WORD:app}/.*\"},"
                + "\"extractionConfigurations\":[" + extractions + "],\"fieldConfigurations\":[" + fields + "]}";
    }

    static LogSourceConfigurationDTO read(String json) throws IOException {
        // Deserializes without validating; it returns a DTO even for the invalid inputs below, and
        // only validate refuses them.
        return new ObjectMapper().readValue(json, LogSourceConfigurationDTO.class);
    }

    private static String refusal(String json) throws IOException {
        LogSourceConfigurationDTO dto = read(json);
        // The DTO is read outside assertThrows, so a JSON error fails the test instead of counting
        // as a refusal.
        return assertThrows(ConfigurationException.class, () -> CommonReader.validate(dto)).getMessage();
    }

    @Test
    void aConfigurationOfEveryKindPasses() throws IOException {
        // Uses GROK, KEYVALUE and AUTOREGEX extractions and ADD, MASK and TYPE_CONVERSION field
        // configurations, with no field name repeated and none reserved.
        LogSourceConfigurationDTO dto = read(source(
                "{\"fieldConfigType\":\"GROK\",\"pattern\":\"%{LOGLEVEL:level} %{INT:millis}\"},"
                        + "{\"fieldConfigType\":\"KEYVALUE\",\"source\":\"message\",\"separators\":[\" \"],\"splits\":[\"=\"],"
                        + "\"keyToField\":{\"u\":{\"fieldName\":\"user\"}}},"
                        + "{\"fieldConfigType\":\"AUTOREGEX\",\"regex\":\"code=(?<code>\\\\d+)\",\"fields\":[{\"fieldName\":\"code\",\"type\":\"INTEGER\"}]}",
                "{\"fieldConfigType\":\"ADD\",\"field\":\"env\",\"value\":\"prod\"},"
                        + "{\"fieldConfigType\":\"MASK\",\"fields\":[\"user\"],\"maskType\":\"REPEAT\",\"startIndex\":1,\"endIndex\":2},"
                        + "{\"fieldConfigType\":\"TYPE_CONVERSION\",\"fields\":[\"millis\"],\"type\":\"INTEGER\"}"));
        assertDoesNotThrow(() -> CommonReader.validate(dto));
    }

    @Test
    void restrictedFieldNamesAreRefusedWhereverTheyAreNamed() throws IOException {
        // Each refused name gets its own wording: Host and timestamp are reported as reserved
        // keywords, message as a field that cannot be added, and sourceType as one that can't be
        // extracted.
        assertTrue(refusal(source("", "{\"fieldConfigType\":\"ADD\",\"field\":\"Host\",\"value\":\"x\"}"))
                .contains("[Host] which is a reserved keyword"));
        assertTrue(refusal(source("", "{\"fieldConfigType\":\"ADD\",\"field\":\"message\",\"value\":\"x\"}"))
                .contains("[message] cannot be added"));
        assertTrue(refusal(source("{\"fieldConfigType\":\"GROK\",\"pattern\":\"%{WORD:sourceType}\"}", ""))
                .contains("[sourceType] field can't be extracted"));
        assertTrue(refusal(source("{\"fieldConfigType\":\"MANUALREGEX\",\"regex\":\"(?<x>\\\\w+)\",\"field\":{\"fieldName\":\"timestamp\"}}", ""))
                .contains("[timestamp] which is a reserved keyword"));
    }

    @Test
    void duplicateFieldsAreRefused() throws IOException {
        // between the file path's grok and a key-value extraction, ignoring case
        assertTrue(refusal(source("{\"fieldConfigType\":\"KEYVALUE\",\"separators\":[\" \"],\"splits\":[\"=\"],"
                + "\"source\":\"message\",\"keyToField\":{\"a\":{\"fieldName\":\"App\"}}}", ""))
                .contains("duplicate fields [App]"));
        // within one grok pattern
        assertTrue(refusal(source("{\"fieldConfigType\":\"GROK\",\"pattern\":\"%{WORD:a} %{WORD:a}\"}", ""))
                .contains("Duplicate fields [[a]]"));
        // between two regex extractions
        assertTrue(refusal(source("{\"fieldConfigType\":\"MANUALREGEX\",\"regex\":\"(?<u>\\\\w+)\",\"field\":{\"fieldName\":\"u\"}},"
                + "{\"fieldConfigType\":\"AUTOREGEX\",\"regex\":\"(?<u>\\\\w+)\",\"fields\":[{\"fieldName\":\"u\"}]}", ""))
                .contains("duplicate"));
        // within one field configuration
        assertTrue(refusal(source("", "{\"fieldConfigType\":\"REMOVE\",\"fields\":[\"a\",\"A\"]}"))
                .contains("duplicate keys [A]"));
    }

    @Test
    void masksConversionsAndRegexesFollowTheirRules() throws IOException {
        // Worked cases: startIndex 0 is below the minimum of 1, and startIndex 3 with endIndex 2
        // puts the end before the start.
        assertTrue(refusal(source("", "{\"fieldConfigType\":\"MASK\",\"fields\":[\"u\"],\"maskType\":\"REPEAT\",\"startIndex\":0,\"endIndex\":2}"))
                .contains("Start index must be greater than or equal to 1"));
        assertTrue(refusal(source("", "{\"fieldConfigType\":\"MASK\",\"fields\":[\"u\"],\"maskType\":\"REPEAT\",\"startIndex\":3,\"endIndex\":2}"))
                .contains("End index must be greater than or equal to start index"));
        // With the REPLACE mask type, both indexes at 0 pass, so the start index rule that refused
        // REPEAT above does not refuse REPLACE here.
        assertDoesNotThrow(() -> CommonReader.validate(read(source("",
                "{\"fieldConfigType\":\"MASK\",\"fields\":[\"u\"],\"maskType\":\"REPLACE\",\"startIndex\":0,\"endIndex\":0}"))));
        // A conversion to TIMESTAMP without a format is refused, while the INTEGER conversion in
        // the passing case needed none.
        assertTrue(refusal(source("", "{\"fieldConfigType\":\"TYPE_CONVERSION\",\"fields\":[\"t\"],\"type\":\"TIMESTAMP\"}"))
                .contains("the format field must be specified"));
        // The regex lacks its closing parenthesis, so it cannot compile and is refused as invalid.
        assertTrue(refusal(source("{\"fieldConfigType\":\"MANUALREGEX\",\"regex\":\"(?<u>\\\\w+\",\"field\":{\"fieldName\":\"u\"}}", ""))
                .contains("Invalid Regex"));
    }
}
