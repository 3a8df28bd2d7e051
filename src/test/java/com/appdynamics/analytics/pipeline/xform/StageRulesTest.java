/*
 * Checks single stages, either called directly or run through short pipelines: a regex match cut
 * off before it finishes, the limits that the restriction stage applies to an event, and the
 * transform stage's conversion with renaming. The restriction stage is built by hand with a
 * Collector as its next stage, while the transform stage is run through StageFactories.run.
 */
package com.appdynamics.analytics.pipeline.xform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.pipeline.framework.StageFactories;
import com.appdynamics.analytics.pipeline.xform.field.FieldRestrictionStage;
import com.appdynamics.analytics.pipeline.xform.regex.RegexUtils;
import com.appdynamics.analytics.pipeline.util.PipelineHelper;
import com.appdynamics.common.util.charsequence.InterruptibleCharSequence;
import com.appdynamics.common.util.regex.RegexPattern;
import com.appdynamics.common.util.grok.Grok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

/**
 * Rules of single stages that the pipeline jobs rest on.
 */
class StageRulesTest {

    @Test
    void aRunawayMatchIsStoppedAndTheEventKept() {
        // The nested (x+)+ followed by y backtracks without end on a run of x's that ends in
        // something other than y.
        RegexPattern pattern = new Grok().compile("(?<a>(x+)+y)");
        Map<String, Object> event = new HashMap<>();
        // The InterruptibleCharSequence, created with 50 as its second argument, stops the match;
        // matchAndExtract then reports 0 extracted fields and leaves the event untouched instead
        // of failing.
        int extracted = RegexUtils.matchAndExtract(new RegexPattern[] {pattern}, new Matcher[] {pattern.getPattern().matcher("")},
                event, new InterruptibleCharSequence("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx!", 50));
        assertEquals(0, extracted);
        assertTrue(event.isEmpty());
    }

    @Test
    void restrictionCutsLongValuesAndKeepsReservedFieldsOverTheFieldLimit() {
        List<Map<String, Object>> out = new ArrayList<>();
        FieldRestrictionStage stage = new FieldRestrictionStage(PipelineHelper.parameters("p", new Collector(out), null));
        Map<String, Object> event = new HashMap<>();
        for (int i = 0; i < Constants.MAX_FIELDS + 10; i++) {
            event.put("field" + i, "v");
        }
        event.put("message", "m".repeat(Constants.MAX_LOGLINE_SIZE + 1));
        event.put("sourceType", "s");
        event.put("field0", "x".repeat(Constants.MAX_EXTRACTED_VALUE_SIZE + 1));
        stage.process(event);

        // The event starts with ten fields more than MAX_FIELDS, plus message and sourceType;
        // MAX_FIELDS + 2 remain afterwards, so the two reserved fields are kept on top of the
        // limit.
        assertEquals(Constants.MAX_FIELDS + 2, event.size());
        assertEquals("s", event.get("sourceType"));
        String message = (String) event.get("message");
        // The oversized message is cut to exactly MAX_LOGLINE_SIZE characters, ending in
        // LINE_END_CHARACTER.
        assertEquals(Constants.MAX_LOGLINE_SIZE, message.length());
        assertTrue(message.endsWith(Constants.LINE_END_CHARACTER));
        String field0 = (String) event.get("field0");
        // field0 survives the cut in the number of fields, and its value is cut to
        // MAX_EXTRACTED_VALUE_SIZE.
        assertEquals(Constants.MAX_EXTRACTED_VALUE_SIZE, field0.length());
    }

    @Test
    void transformationConvertsAndRenamesOnlyWhenTheSourceIsThere() {
        // keyValue extracts ms and ok; the transform stage converts ms to LONG under the alias
        // duration, removing ms, and converts ok to BOOLEAN under its own name.
        List<Object> events = StageFactories.run(String.join("\n",
                "stages:",
                "  - uri: xform:map",
                "  - uri: xform:keyValue",
                "    properties: {separators: [' '], splits: ['=']}",
                "  - uri: xform:field:transform",
                "    properties: {fields: [{field: ms, type: LONG, alias: duration}, {field: ok, type: BOOLEAN}]}"),
                "ms=15 ok=true");
        Map<?, ?> event = (Map<?, ?>) events.get(0);
        assertEquals(15L, event.get("duration"));
        assertEquals(Boolean.TRUE, event.get("ok"));
        assertFalse(event.containsKey("ms"));
    }

    /**
     * Next stage for the hand-built restriction stage; it records each event, though the
     * assertions read the map that was passed in.
     */
    private static final class Collector implements com.appdynamics.analytics.pipeline.api.PipelineStage<Map<String, Object>, Object> {
        private final List<Map<String, Object>> out;

        Collector(List<Map<String, Object>> out) {
            this.out = out;
        }

        public void start() {
        }

        public void process(Map<String, Object> input) {
            out.add(input);
        }

        public void stop() {
        }
    }
}
