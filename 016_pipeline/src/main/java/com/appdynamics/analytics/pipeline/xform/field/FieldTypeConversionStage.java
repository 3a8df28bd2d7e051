/*
 * Converts selected event fields to configured value types in place, then forwards the event.
 * process logs the map, runs fieldTypeConversion over every configured entry in list order, and
 * calls invokeNext with the same map. Each conversion goes through FieldValueHelper.cast on the
 * value's text. The result decides whether the field is replaced, rewrapped with its positions, or
 * deleted.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.util.FieldValueHelper;
import com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo;
import com.appdynamics.common.util.type.ValueType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldTypeConversionStage
    extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>>
{
    private static final Logger log = LoggerFactory.getLogger(FieldTypeConversionStage.class);

    private final List<FieldTypeConversionConfiguration> fields;

    public FieldTypeConversionStage(PipelineStageParameters<Map<String, Object>> parameters,
                                    List<FieldTypeConversionConfiguration> fields)
    {
        super(parameters);
        this.fields = fields;
    }

    @Override
    public void process(Map<String, Object> input)
    {
        log.debug("The input to the Field Type Conversion stage is [{}] ", input);
        fieldTypeConversion(input);
        invokeNext(input);
    }

    private void fieldTypeConversion(Map<String, Object> input)
    {
        if (fields != null && !fields.isEmpty()) {

            // Entries run in order, so a field listed twice is converted twice, the second time
            // from the text of the first result.
            for (Iterator<FieldTypeConversionConfiguration> iterator = fields.iterator(); iterator.hasNext(); ){

                FieldTypeConversionConfiguration fieldTypeConversionConfiguration = iterator.next();
                String field = fieldTypeConversionConfiguration.getField();
                ValueType valueType = fieldTypeConversionConfiguration.getType();
                String format = fieldTypeConversionConfiguration.getFormat();

                // If the extracted field is same as the current field in input Event
                if(input.containsKey(field)) {
                    Object fieldValue = input.get(field);

                    // if value type is missing or unknown, do not cast value and go to the next field value or
                    // if the field value is null then avoid casting
                    if (valueType == null || valueType == ValueType.UNKNOWN || fieldValue == null) {
                        // Skipping leaves the field exactly as it was, including a null value
                        // stored under the key.
                        continue;
                    }

                    // The cast works on the stored value's toString, so a PositionalFieldInfo is
                    // converted from whatever text its toString gives.
                    Object castedFieldValue = FieldValueHelper.cast(field, fieldValue.toString(), valueType, format);

                    if (castedFieldValue != null) {

                        // set field value as PositionalFieldInfo if its previous type is of PositionalFieldInfo
                        if (fieldValue instanceof PositionalFieldInfo) {
                            PositionalFieldInfo positionalFieldValue = (PositionalFieldInfo) fieldValue;
                            // The rebuilt PositionalFieldInfo keeps the original start and end, so
                            // the position data survives the type change.
                            input.put(field, new PositionalFieldInfo(castedFieldValue, positionalFieldValue.getStart(), positionalFieldValue.getEnd()));
                        } else {
                            input.put(field, castedFieldValue);
                        }

                    } else {
                        // When the cast returns null the key is deleted, so the event then carries
                        // no value for that field instead of the unconverted one.
                        input.remove(field);
                    }
                }

            }
        } else {
            log.debug("No fields specified for type conversion.");
        }
    }
}
