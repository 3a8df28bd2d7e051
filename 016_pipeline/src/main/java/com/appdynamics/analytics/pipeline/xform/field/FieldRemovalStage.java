/*
 * Deletes configured keys from each event map, then passes the same map on down the pipeline. The
 * key list is fixed at construction with any mandatory name dropped, so process only has to remove
 * what is left.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

class FieldRemovalStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    /**
     * Filled once in the constructor as an immutable copy of the configured keys in their original
     * order, minus mandatory names, so later changes to the caller's list don't reach the stage.
     */
    private final List<String> removeFields;
    // These are mandatory fields and should not be removed
    private static final Set<String> MANDATORY_FIELDS = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER) {{
        add("message");
        add("host");
        add("source");
        add("sourceType");
    }};

    FieldRemovalStage(PipelineStageParameters<Map<String, Object>> parameters, List<String> fieldKeys) {
        super(parameters);

        removeFields = ImmutableList.<String>builder().addAll(Iterables.filter(fieldKeys, new Predicate<String>() {
            @Override
            public boolean apply(@Nullable String input) {
                // The set's comparator ignores case, so a configured key such as HOST or
                // sourcetype is also kept out of the removal list.
                return !MANDATORY_FIELDS.contains(input);
            }
        })).build();
    }

    @Override
    public void process(Map<String, Object> input)
    {
        // A key absent from the event is a no-op, and a key listed twice is removed by its first
        // occurrence.
        for(Object fieldKey : removeFields) {
            input.remove(fieldKey);
        }
        invokeNext(input);
    }
}
