/*
 * Renames event fields in place according to an ordered list of field-to-alias pairs, then
 * forwards the event. process logs the incoming map, applies every pair through renameField, and
 * calls invokeNext with the same, now modified map.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldRenameStage
        extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>>
{
    private static final Logger log = LoggerFactory.getLogger(FieldRenameStage.class);

    private final List<FieldRenameConfiguration> fields;

    public FieldRenameStage(PipelineStageParameters<Map<String, Object>> parameters,
                            List<FieldRenameConfiguration> fields)
    {
        super(parameters);
        this.fields = fields;
    }

    @Override
    public void process(Map<String, Object> input)
    {
        log.debug("The input to the Rename stage is [{}] ", input);
        renameField(input);
        invokeNext(input);
    }

    private void renameField(Map<String, Object> input)
    {

        if (fields != null && !fields.isEmpty()) {
            // Pairs apply in list order and each one sees the earlier renames, so a→b followed by
            // b→c moves a value from a to c. A field absent from the event is skipped.
            for(FieldRenameConfiguration fieldRenameConfiguration : fields) {
                String field = fieldRenameConfiguration.getField();
                String alias = fieldRenameConfiguration.getAlias();

                // If the extracted field is same as the current field in input Event
                if(input.containsKey(field)) {
                    // An alias of message in any letter case leaves the value under its original
                    // key untouched.
                    Object fieldValue = input.get(field);
                    // Rename the field if extracted alias is not message
                    if (!alias.equalsIgnoreCase("message")) {
                        // remove old field and put the value under the alias
                        input.remove(field);
                        // A PositionalFieldInfo value is stored as a new instance with the same
                        // value, start and end, while any other value is moved as is. If the alias
                        // already names another key, the put overwrites that key's value.
                        if (fieldValue instanceof PositionalFieldInfo) {
                            PositionalFieldInfo positionalFieldValue = (PositionalFieldInfo) fieldValue;
                            // set new field value with start and end positions
                            input.put(alias, new PositionalFieldInfo(positionalFieldValue.getFieldValue(), positionalFieldValue.getStart(), positionalFieldValue.getEnd()));
                        } else {
                            input.put(alias, fieldValue);
                        }
                    }
                }
            }
        }
    }
}
