package com.appdynamics.common.util.grok;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.grok.GrokLoaderFactory;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.appdynamics.common.util.regex.RegexPattern;
import com.appdynamics.common.util.type.ValueType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

class GrokTest {

    private final Grok grok = new GrokLoaderFactory().makeGrok();

    @Test
    void aliasesGetTheGroupNumbersOfTheExpandedRegex() {
        // Escaped and bracketed parentheses, non-capturing groups and look-behinds are no groups;
        // plain and named groups are.
        RegexPattern pattern = grok.compile("\\((x)\\) [(] (?:y)(?<=y) %{IPV4:ip} (?<code>\\d+) %{INT:size:long} ([a-z]+)");
        assertArrayEquals(new String[] {"ip", "code", "size"}, pattern.getAliases());
        assertArrayEquals(new ValueType[] {ValueType.UNKNOWN, ValueType.UNKNOWN, ValueType.LONG}, pattern.getValueTypes());

        Matcher matcher = pattern.getPattern().matcher("(x) ( y 10.0.0.7 404 512 done");
        matcher.find();
        int[] groups = pattern.getAliasGroupIds();
        assertEquals("10.0.0.7", matcher.group(groups[0]));
        assertEquals("404", matcher.group(groups[1]));
        assertEquals("512", matcher.group(groups[2]));
    }

    @Test
    void theBuiltInPatternsNameTheRequestGuid() {
        Map<String, String> names = grok.getFieldNamesAndAlias("%{TIMESTAMP_ISO8601:time} %{REQUEST_GUID:guid} %{GREEDYDATA}");
        assertEquals(Map.of("TIMESTAMP_ISO8601", "time", "REQUEST_GUID", "guid"), names);
        Matcher matcher = grok.compile("%{REQUEST_GUID:guid}").getPattern().matcher("id 0f8fad5b-d9cb-469f-a165-70867728950e");
        matcher.find();
        assertEquals("0f8fad5b-d9cb-469f-a165-70867728950e", matcher.group(1));
    }

    @Test
    void unknownNamesTypesAndLoopsAreRefused() throws Exception {
        Grok looping = new Grok();
        looping.addFromInputStreams(new ByteArrayInputStream("A x%{B}\nB y%{A}\n".getBytes(StandardCharsets.UTF_8)));
        assertThrows(ConfigurationException.class, () -> looping.compile("%{A:a}"));
        assertThrows(ConfigurationException.class, () -> grok.compile("%{NOT_DEFINED:x}"));
        assertThrows(ConfigurationException.class, () -> grok.compile("%{INT:x:number}"));
        assertThrows(ConfigurationException.class, () -> grok.compile("%{INT:x} (unclosed"));
    }

    @Test
    void removingAnAliasStopsItsExtraction() {
        RegexPattern pattern = grok.compile("%{WORD:Message} %{INT:n:integer}");
        assertEquals(true, pattern.removeByAlias("message"));
        assertArrayEquals(new String[] {"n"}, pattern.getAliases());
        assertArrayEquals(new int[] {2}, pattern.getAliasGroupIds());
        assertArrayEquals(new ValueType[] {ValueType.INTEGER}, pattern.getValueTypes());
    }
}
