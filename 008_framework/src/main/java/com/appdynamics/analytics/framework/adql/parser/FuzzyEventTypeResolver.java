/*
 * Maps alternative spellings of event type names to canonical names by lowercasing the input
 * before lookup; names with no entry are returned unchanged.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class FuzzyEventTypeResolver {
    /**
     * A shared instance over an empty map, so its rename always returns its input.
     */
    private static final FuzzyEventTypeResolver NO_OP_RESOLVER = new FuzzyEventTypeResolver(ImmutableMap.of());

    private final Map<String, String> fuzzyNameToCanonicalNameMap;

    public FuzzyEventTypeResolver(Map<String, String> fuzzyNameToCanonicalNameMap) {
        this.fuzzyNameToCanonicalNameMap = ImmutableMap.copyOf(fuzzyNameToCanonicalNameMap);
    }

    public static FuzzyEventTypeResolver noOpResolver() {
        return NO_OP_RESOLVER;
    }

    public String rename(String fuzzyEventType) {
        // Only lowercase map keys can ever match, since the input is lowercased with the default
        // locale before lookup.
        if (fuzzyNameToCanonicalNameMap.containsKey(fuzzyEventType.toLowerCase())) {
            return fuzzyNameToCanonicalNameMap.get(fuzzyEventType.toLowerCase());
        }
        return fuzzyEventType;
    }
}
