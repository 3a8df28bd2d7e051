/*
 * Extracts key-value pairs from one event field. process cuts the text into segments at the
 * separators, extractPair splits each segment at the earliest split string, and trim narrows the
 * key and value ranges by their offsets. Keys can be filtered by an include list and renamed
 * through keyToField. Each value is stored as a PositionalFieldInfo with its offsets in the whole
 * text, and a later pair overwrites an earlier one of the same field.
 */
package com.appdynamics.analytics.pipeline.xform.keyvalue;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.Constants;
import com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Extracts key-value pairs such as "user=bob status=200" from the source field; each value keeps
 * its position in the source. Reserved fields are not extracted.
 */
public class KeyValueStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    private final KeyValueStageConfiguration configuration;
    private final Pattern separators;

    public KeyValueStage(PipelineStageParameters<Map<String, Object>> parameters, KeyValueStageConfiguration configuration) {
        super(parameters);
        this.configuration = configuration;
        // Each separator is quoted so that it matches literally, and the alternatives are joined
        // with |, so a separator such as "." or "|" is not read as regex syntax.
        this.separators = Pattern.compile(configuration.getSeparators().stream().map(Pattern::quote).collect(Collectors.joining("|")));
    }

    @Override
    public void process(Map<String, Object> input) {
        Object value = input.get(configuration.getSource());
        if (value != null) {
            String text = value.toString();
            Matcher matcher = separators.matcher(text);
            int start = 0;
            boolean more = true;
            while (more) {
                // Each find ends the current segment at the separator; once none is left, the rest
                // of the text forms the last segment. For "a=1 b=2" with separator " " this gives
                // [0,3) and [4,7), and text without any separator is a single segment.
                more = matcher.find();
                extractPair(text, start, more ? matcher.start() : text.length(), input);
                start = more ? matcher.end() : start;
            }
        }
        invokeNext(input);
    }

    private void extractPair(String text, int start, int end, Map<String, Object> input) {
        int splitAt = -1;
        int splitLength = 0;
        for (String split : configuration.getSplits()) {
            int at = text.substring(start, end).indexOf(split);
            // Offsets here are within the segment. at > 0 requires a non-empty key, so a split at
            // the segment's first character, as in "=5", or an empty split string never counts.
            // The earliest position wins, and ties go to the split listed first.
            if (at > 0 && (splitAt < 0 || at < splitAt)) {
                splitAt = at;
                splitLength = split.length();
            }
        }
        if (splitAt < 0) {
            return;
        }
        // Both ranges are absolute offsets: segment [4,7) of "a=1 b=2" with split "=" has at 1,
        // giving key [4,5) "b" and value [6,7) "2".
        int[] key = trim(text, start, start + splitAt);
        int[] value = trim(text, start + splitAt + splitLength, end);
        String keyName = text.substring(key[0], key[1]);
        // An empty include list admits every key; otherwise the key name, before keyToField
        // mapping, must be listed.
        if (!configuration.getInclude().isEmpty() && !configuration.getInclude().contains(keyName)) {
            return;
        }
        String field = configuration.getKeyToField().getOrDefault(keyName, keyName);
        // The check uses the mapped name lowercased with Locale.ROOT, so mapping a key onto a
        // reserved field drops the pair.
        if (!Constants.RESERVED_FIELDS.contains(field.toLowerCase(Locale.ROOT))) {
            input.put(field, new PositionalFieldInfo(text.substring(value[0], value[1]), value[0], value[1]));
        }
    }

    private int[] trim(String text, int start, int end) {
        boolean trimmed = true;
        while (trimmed) {
            trimmed = false;
            for (String t : configuration.getTrim()) {
                // Passes repeat until no trim string changes either end. Empty strings are skipped
                // because they always match and would loop forever, and the length check keeps
                // start at or below end. With a double quote as the trim string, range [0,3) of
                // the text "x" with its quotes becomes [1,2), and a lone double quote at [0,1)
                // becomes the empty range [1,1).
                if (!t.isEmpty() && end - start >= t.length() && text.startsWith(t, start)) {
                    start += t.length();
                    trimmed = true;
                }
                if (!t.isEmpty() && end - start >= t.length() && text.startsWith(t, end - t.length())) {
                    end -= t.length();
                    trimmed = true;
                }
            }
        }
        return new int[] {start, end};
    }
}
