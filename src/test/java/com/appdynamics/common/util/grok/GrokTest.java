/*
 * Checks that Grok compilation throws ConfigurationException for mutually referencing definitions,
 * an undefined pattern name, a third field of "number" and an unclosed regex group, using the
 * factory's default patterns.
 */
package com.appdynamics.common.util.grok;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.grok.GrokLoaderFactory;
import com.appdynamics.common.util.configuration.ConfigurationException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class GrokTest {

    private final Grok grok = new GrokLoaderFactory().makeGrok();

    @Test
    void unknownNamesTypesAndLoopsAreRefused() throws Exception {
        Grok looping = new Grok();
        // Each line defines a name and its pattern, and A refers to B while B refers to A.
        looping.addFromInputStreams(new ByteArrayInputStream("A x%{B}\nB y%{A}\n".getBytes(StandardCharsets.UTF_8)));
        assertThrows(ConfigurationException.class, () -> looping.compile("%{A:a}"));
        assertThrows(ConfigurationException.class, () -> grok.compile("%{NOT_DEFINED:x}"));
        assertThrows(ConfigurationException.class, () -> grok.compile("%{INT:x:number}"));
        assertThrows(ConfigurationException.class, () -> grok.compile("%{INT:x} (unclosed"));
    }
}
