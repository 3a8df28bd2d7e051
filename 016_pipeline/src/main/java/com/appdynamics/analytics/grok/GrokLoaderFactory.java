/*
 * Builds a Grok loaded with the pattern files that GrokUtils finds on the class path. As a Guice
 * Provider, each get call builds a new instance and reads the files again.
 */
package com.appdynamics.analytics.grok;

import com.appdynamics.analytics.pipeline.xform.grok.GrokUtils;
import com.appdynamics.common.util.grok.Grok;
import com.google.inject.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Makes Grok instances that know the built-in patterns; Guice uses it for each injected Grok.
 */
public class GrokLoaderFactory implements Provider<Grok> {

    public Grok makeGrok() {
        Grok grok = new Grok();
        try {
            List<InputStream> inputStreams = GrokUtils.getGrokFromResourcesSection();
            grok.addFromInputStreams(inputStreams.toArray(new InputStream[0]));
        } catch (IOException e) {
            // Provider.get cannot throw a checked exception, so a read failure is rethrown as
            // UncheckedIOException.
            throw new UncheckedIOException("The built-in grok patterns could not be read", e);
        }
        return grok;
    }

    @Override
    public Grok get() {
        return makeGrok();
    }
}
