/*
 * Masks configured fields of an event map and the matching spans of its raw message field. For
 * each configuration whose field holds a PositionalFieldInfo, getMaskingInfoForField rewrites that
 * field and returns where it sits in the message and what text should replace it. process sorts
 * these spans by start, then maskMessageField rebuilds the message from the unmasked gaps and the
 * replacement text. The map is then passed on to the next stage.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.pipeline.api.PipelineStageParameters;
import com.appdynamics.analytics.pipeline.util.AbstractPipelineStage;
import com.appdynamics.analytics.pipeline.xform.Constants;
import com.appdynamics.analytics.pipeline.xform.map.PositionalFieldInfo;
import com.google.common.annotations.VisibleForTesting;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldMaskingStage extends AbstractPipelineStage<Map<String, Object>, Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(FieldMaskingStage.class);
    private final List<FieldMaskingConfiguration> maskFields;
    private final String source = Constants.FIELD_MESSAGE;
    /**
     * Ascending message start order lets maskMessageField walk the message once from left to
     * right.
     */
    private static final Comparator<MaskingInfo> MASKING_INFO_COMPARATOR = new Comparator<MaskingInfo>() {
        @Override
        public int compare(MaskingInfo o1, MaskingInfo o2) {
            return o1.getStartIndex() - o2.getStartIndex();
        }
    };

    protected FieldMaskingStage(PipelineStageParameters<Map<String, Object>> parameters, List<FieldMaskingConfiguration> fields) {
        super(parameters);
        this.maskFields = fields;
    }

    @Override
    public void process(Map<String, Object> input) {
        List<MaskingInfo> maskingInfoList = new ArrayList<>();
        for (FieldMaskingConfiguration maskingConfig : maskFields) {
            String field = maskingConfig.getField();
            // Only positional values say where the field lies in the message, so absent fields and
            // plain values are skipped.
            if (input.containsKey(field)) {
                Object value = input.get(field);
                if (value instanceof PositionalFieldInfo) {
                    PositionalFieldInfo fieldValue = (PositionalFieldInfo) value;
                    MaskingInfo maskingInfo = getMaskingInfoForField(input, fieldValue, maskingConfig);
                    maskingInfoList.add(maskingInfo);
                }
            }
        }
        // Sorting must come before rebuilding, because maskMessageField copies a gap only when a
        // span starts after the previous span's end.
        Collections.sort(maskingInfoList, MASKING_INFO_COMPARATOR);
        maskMessageField(maskingInfoList, input);
        invokeNext(input);
    }

    @VisibleForTesting
    private MaskingInfo getMaskingInfoForField(Map<String, Object> input, PositionalFieldInfo fieldValue, FieldMaskingConfiguration maskingConfig) {
        String field = maskingConfig.getField();
        MaskingType maskType = maskingConfig.getMaskType();
        String replaceString = maskingConfig.getReplaceString();
        String value = fieldValue.getFieldValue().toString();
        int valueStartIndex = fieldValue.getStart();
        int valueEndIndex = fieldValue.getEnd();
        int messageStartIndex = 0;
        int messageEndIndex = 0;
        String replacementString = replaceString;

        switch (maskType) {
            case REPEAT:
                int startIndex, endIndex;
                // Example: value "1234567890" starting at message index 20, with startIndex 3,
                // endIndex 6 and "*". This gives start 2, end 6 and length 4, so the field becomes
                // "12****7890" and the message span is 22..26.
                startIndex = maskingConfig.getStartIndex() - 1; /*
                                                                 * converting from 1 based index to
                                                                 * 0 based index for this
                                                                 * operation.
                                                                 */
                endIndex = getEndIndex(value, maskingConfig);
                // This clamp stops a negative mask length. For a 4-character value with startIndex
                // 10, end is 4, start is clamped to 4, and nothing is masked.
                startIndex = Math.min(startIndex, endIndex);
                int maskLength = endIndex - startIndex;
                int endAtIndex = startIndex + maskLength;
                replacementString = getRepeatingPattern(replaceString, maskLength);
                String maskedString = StringUtils.join(new String[] {
                        StringUtils.substring(value, 0, startIndex),
                        replacementString,
                        StringUtils.substring(value, endAtIndex)
                });
                messageStartIndex = valueStartIndex + startIndex;
                messageEndIndex = valueStartIndex + endAtIndex;
                input.put(field, new PositionalFieldInfo(maskedString, messageStartIndex, messageEndIndex));
                break;
            // The whole field is replaced, so the message span is the field's full range. A null
            // replaceString leaves the field value as it was.
            case REPLACE:
                if (null != replaceString) {
                    input.put(field, new PositionalFieldInfo(replaceString));
                }
                messageStartIndex = valueStartIndex;
                messageEndIndex = valueEndIndex;
                break;
            // Any other type returns the span 0..0, for which maskMessageField appends no pattern.
            default:
                log.error("Unsupported masking type.");
        }
        return new MaskingInfo(messageStartIndex, messageEndIndex, replacementString);
    }

    @VisibleForTesting
    public void maskMessageField(List<MaskingInfo> maskingInfoList, Map<String, Object> input) {
        Object value = input.get(Constants.FIELD_MESSAGE);
        if (null != value) {
            String message = value.toString();
            StringBuilder maskedMessage = new StringBuilder();
            int startIndex = 0;
            for (MaskingInfo maskingInfo : maskingInfoList) {
                // An overlapping span, one that starts before the previous end, copies no gap.
                if (maskingInfo.getStartIndex() > startIndex) {
                    maskedMessage.append(message.substring(startIndex, maskingInfo.getStartIndex()));
                }
                // A span starting at or beyond the message end adds no pattern, and neither does
                // an empty span.
                if (maskingInfo.getStartIndex() < message.length() && maskingInfo.getStartIndex() != maskingInfo.getEndIndex()){
                    maskedMessage.append(maskingInfo.getMaskingPattern());
                }
                startIndex = maskingInfo.getEndIndex();
            }
            if (startIndex < message.length()) {
                maskedMessage.append(message.substring(startIndex));
            }
            // The rebuilt message is stored as a positional value covering 0 to its own length.
            input.put(Constants.FIELD_MESSAGE, new PositionalFieldInfo(maskedMessage.toString(), 0, maskedMessage.length()));
        }
    }

    @VisibleForTesting
    private String getRepeatingPattern(String replaceString, int maskLength) {
        int numRepeatPattern = maskLength / replaceString.length();
        int remainingChar = maskLength - (numRepeatPattern * replaceString.length());
        return StringUtils.join(new String[] {
                StringUtils.repeat(replaceString, numRepeatPattern),
                StringUtils.left(replaceString, remainingChar)
        });
    }

    @VisibleForTesting
    private int getEndIndex(String value, FieldMaskingConfiguration maskingConfig) {
        int endIndex = maskingConfig.getEndIndex();
        int valueLength = value.length();
        if (endIndex > valueLength) {
            endIndex = valueLength;
        }
        return endIndex;
    }

    /**
     * One message span to mask: a start and an exclusive end in the message, plus the text written
     * in place of that span.
     */
    @Data
    @AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
            "startIndex",
            "endIndex",
            "maskingPattern"
    })))
    public static class MaskingInfo {
        private int startIndex;
        private int endIndex;
        private String maskingPattern;
    }
}
