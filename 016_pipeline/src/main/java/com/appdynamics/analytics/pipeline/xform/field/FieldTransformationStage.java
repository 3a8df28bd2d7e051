package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo;
import com.appdynamics.common.util.type.ValueType;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts type and renames in a single pass per entry, in list order, but only for events with a
 * non-null value under source.
 */
public class FieldTransformationStage
    extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>>
{
    private static final Logger log = LoggerFactory.getLogger(FieldTransformationStage.class);

    final String source;
    final List<FieldTransformationConfiguration> fields;

    public FieldTransformationStage(PipelineStageParameters<Map<String, Object>> parameters,
                                    String source, List<FieldTransformationConfiguration> fields)
    {
        super(parameters);
        this.source = source;
        this.fields = fields;
    }

    @Override
    public void process(Map<String, Object> input)
    {
        log.debug("The input to the Transformation stage is [{}] ", input);
        // If source is missing or maps to null, no entry is applied and the event passes on
        // unchanged.
        Object o = input.get(source);
        if (o != null){
            transformFieldTypeOrAlias(input);
        }
        invokeNext(input);
    }

    private void transformFieldTypeOrAlias(Map<String, Object> input)
    {
        if (fields != null && !fields.isEmpty()) {
            int transformationListSize = fields.size();

            for(int i=0; i < transformationListSize; i++) {

                FieldTransformationConfiguration fieldTransformationConfig = fields.get(i);

                String field = fieldTransformationConfig.getField();
                ValueType valueType = fieldTransformationConfig.getType();
                String alias = fieldTransformationConfig.getAlias();
                String format = fieldTransformationConfig.getFormat();

                // required for setting start and end position
                int startIndex = -1;
                int endIndex = -1;

                // If the extracted field is same as the current field in input Event
                if(input.containsKey(field)) {
                    Object fieldValue = input.get(field);

                    // If the value is not null and type is specified, cast the extracted value to specified type
                    if (fieldValue != null && valueType != null) {
                        // First do type conversion with field extraction
                        fieldValue = valueType.cast(fieldValue.toString(), format);
                        // remove old field value from field to re-add it for new field type
                        input.remove(field);
                    }

                    // Rename the field if extracted alias is not message
                    if (!Strings.isNullOrEmpty(alias) && !alias.equalsIgnoreCase("message")) {
                        // remove old field even if the alias is same value of key
                        input.remove(field);
                        // A null or empty alias, or "message" in any case, leaves the key
                        // unchanged.
                        field = alias;
                    }

                    // A null value that is being renamed is dropped: the old key has been removed
                    // and nothing is stored under the alias. A null value with no type and no
                    // alias stays in place.
                    if (fieldValue != null) {
                        // if value is of type PositionalFieldInfo, we need to set the field value with start and end positions
                        if (fieldValue instanceof PositionalFieldInfo) {
                            // After a cast, this branch is taken only if the cast itself returned
                            // a PositionalFieldInfo.
                            startIndex = ((PositionalFieldInfo) fieldValue).getStart();
                            endIndex = ((PositionalFieldInfo) fieldValue).getEnd();
                            // set new field value with start and end positions
                            input.put(field, new PositionalFieldInfo(((PositionalFieldInfo) fieldValue).getFieldValue(), startIndex, endIndex));
                        } else {
                            input.put(field, fieldValue);
                        }
                    }
                }
            }

        }
    }
}
