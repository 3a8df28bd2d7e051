package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.Constants;
import com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Holds each event to the limits of Constants: the message is cut to MAX_LOGLINE_SIZE and every
 * other text value to MAX_EXTRACTED_VALUE_SIZE (ending in LINE_END_CHARACTER), and of the fields
 * beyond the reserved ones only as many are kept as MAX_FIELDS allows.
 */
public class FieldRestrictionStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    public FieldRestrictionStage(PipelineStageParameters<Map<String, Object>> parameters) {
        super(parameters);
    }

    @Override
    public void process(Map<String, Object> input) {
        int extractedFields = 0;
        for (Iterator<Map.Entry<String, Object>> fields = input.entrySet().iterator(); fields.hasNext(); ) {
            Map.Entry<String, Object> field = fields.next();
            boolean reserved = Constants.RESERVED_FIELDS.contains(field.getKey().toLowerCase(Locale.ROOT));
            if (!reserved && ++extractedFields > Constants.MAX_FIELDS) {
                fields.remove();
                continue;
            }
            Object value = field.getValue() instanceof PositionalFieldInfo ? ((PositionalFieldInfo) field.getValue()).getFieldValue() : field.getValue();
            int maxSize = Constants.FIELD_MESSAGE.equals(field.getKey()) ? Constants.MAX_LOGLINE_SIZE : Constants.MAX_EXTRACTED_VALUE_SIZE;
            if (value instanceof CharSequence && ((CharSequence) value).length() > maxSize) {
                field.setValue(((CharSequence) value).subSequence(0, maxSize - Constants.LINE_END_CHARACTER.length()) + Constants.LINE_END_CHARACTER);
            }
        }
        invokeNext(input);
    }
}
