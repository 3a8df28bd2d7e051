package com.appdynamics.common.util.grok;

import com.appdynamics.analytics.grok.GrokLoaderFactory;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.appdynamics.common.util.regex.RegexPattern;
import com.appdynamics.common.util.type.ValueType;
import com.google.inject.ProvidedBy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Grok expressions: named regex definitions ("NAME regex" lines) that patterns use as %{NAME},
 * %{NAME:alias} or %{NAME:alias:type}. Each aliased use becomes a capturing group whose match is
 * extracted under the alias and cast to the type (a ValueType name, UNKNOWN when none). Named
 * groups (?&lt;alias&gt;...) of a plain regex are extracted the same way. An injected Grok knows
 * the built-in patterns.
 */
@ProvidedBy(GrokLoaderFactory.class)
public class Grok {

    private static final Pattern GROK_REFERENCE = Pattern.compile("%\\{(\\w+)(?::([^:}]+))?(?::(\\w+))?\\}");
    private static final String CAPTURE_PREFIX = "grokcapture";
    private static final int MAX_DEPTH = 32;

    private final Map<String, String> definitions = new HashMap<>();

    /**
     * Reads definitions, one "NAME regex" a line; blank lines and lines starting with # are
     * skipped. The streams are closed.
     */
    public void addFromInputStreams(InputStream... inputStreams) throws IOException {
        for (InputStream inputStream : inputStreams) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] nameAndRegex = line.split("\\s+", 2);
                    if (nameAndRegex.length == 2) {
                        definitions.put(nameAndRegex[0], nameAndRegex[1]);
                    }
                }
            }
        }
    }

    /**
     * Expands the pattern and compiles it; an unknown name, an unknown type or a bad regex throws
     * ConfigurationException.
     */
    public RegexPattern compile(String grokPattern) {
        List<String> captureAliases = new ArrayList<>();
        List<ValueType> captureTypes = new ArrayList<>();
        StringBuilder expanded = new StringBuilder();
        Matcher matcher = GROK_REFERENCE.matcher(grokPattern);
        int last = 0;
        while (matcher.find()) {
            expanded.append(grokPattern, last, matcher.start());
            String definition = expand(matcher.group(1), 0);
            if (matcher.group(2) == null) {
                expanded.append("(?:").append(definition).append(')');
            } else {
                expanded.append("(?<").append(CAPTURE_PREFIX).append(captureAliases.size()).append('>')
                        .append(definition).append(')');
                captureAliases.add(matcher.group(2));
                captureTypes.add(toValueType(matcher.group(3), grokPattern));
            }
            last = matcher.end();
        }
        expanded.append(grokPattern.substring(last));
        String regex = expanded.toString();

        Pattern pattern;
        try {
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            throw new ConfigurationException(String.format("The pattern [%s] is not a valid regex: %s", grokPattern, e.getDescription()), e);
        }

        Map<Integer, String> namedGroups = findNamedGroups(regex);
        List<String> aliases = new ArrayList<>();
        List<ValueType> types = new ArrayList<>();
        int[] groupIds = new int[namedGroups.size()];
        for (Map.Entry<Integer, String> group : namedGroups.entrySet()) {
            String name = group.getValue();
            groupIds[aliases.size()] = group.getKey();
            if (name.startsWith(CAPTURE_PREFIX)) {
                int capture = Integer.parseInt(name.substring(CAPTURE_PREFIX.length()));
                aliases.add(captureAliases.get(capture));
                types.add(captureTypes.get(capture));
            } else {
                aliases.add(name);
                types.add(ValueType.UNKNOWN);
            }
        }
        return new RegexPattern(regex, pattern, aliases.toArray(new String[0]), groupIds, types.toArray(new ValueType[0]));
    }

    /**
     * Maps each grok name that the pattern uses with an alias to that alias, e.g.
     * %{REQUEST_GUID:guid} gives REQUEST_GUID -> guid.
     */
    public Map<String, String> getFieldNamesAndAlias(String pattern) {
        Map<String, String> namesAndAliases = new LinkedHashMap<>();
        Matcher matcher = GROK_REFERENCE.matcher(pattern);
        while (matcher.find()) {
            if (matcher.group(2) != null) {
                namesAndAliases.put(matcher.group(1), matcher.group(2));
            }
        }
        return namesAndAliases;
    }

    /**
     * The definition with every reference in it expanded, as non-capturing groups.
     */
    private String expand(String name, int depth) {
        String definition = definitions.get(name);
        if (definition == null) {
            throw new ConfigurationException(String.format("Unknown grok pattern [%s]", name));
        }
        if (depth > MAX_DEPTH) {
            throw new ConfigurationException(String.format("The grok pattern [%s] refers to itself", name));
        }
        StringBuilder expanded = new StringBuilder();
        Matcher matcher = GROK_REFERENCE.matcher(definition);
        int last = 0;
        while (matcher.find()) {
            expanded.append(definition, last, matcher.start())
                    .append("(?:").append(expand(matcher.group(1), depth + 1)).append(')');
            last = matcher.end();
        }
        return expanded.append(definition.substring(last)).toString();
    }

    private static ValueType toValueType(String type, String grokPattern) {
        if (type == null) {
            return ValueType.UNKNOWN;
        }
        try {
            return ValueType.valueOf(type.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException(String.format("Unknown type [%s] in the pattern [%s]", type, grokPattern), e);
        }
    }

    /**
     * Numbers the capturing groups of a valid regex from left to right, as Matcher.group does, and
     * returns the named ones by number.
     */
    private static Map<Integer, String> findNamedGroups(String regex) {
        Map<Integer, String> named = new LinkedHashMap<>();
        int groupId = 0;
        int classDepth = 0;
        for (int i = 0; i < regex.length(); i++) {
            char c = regex.charAt(i);
            if (c == '\\') {
                if (regex.startsWith("Q", i + 1)) {
                    int end = regex.indexOf("\\E", i + 2);
                    i = end < 0 ? regex.length() : end + 1;
                } else {
                    i++;
                }
            } else if (c == '[') {
                classDepth++;
            } else if (c == ']' && classDepth > 0) {
                classDepth--;
            } else if (c == '(' && classDepth == 0) {
                if (!regex.startsWith("?", i + 1)) {
                    groupId++;
                } else if (regex.startsWith("?<", i + 1) && i + 3 < regex.length() && Character.isLetter(regex.charAt(i + 3))) {
                    groupId++;
                    named.put(groupId, regex.substring(i + 3, regex.indexOf('>', i + 3)));
                }
            }
        }
        return named;
    }
}
