/*
 * Casts a string field value through ValueType, optionally with a format. Whenever the cast yields
 * null, it logs a warning naming the field, the target type and any format. The possibly null
 * result goes back to the caller unchanged, so callers must handle a failed cast themselves.
 */
package com.appdynamics.analytics.pipeline.util;

import com.appdynamics.common.util.type.ValueType;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldValueHelper {
    private static final Logger log = LoggerFactory.getLogger(FieldValueHelper.class);

    @Nullable
    public static Object cast(String fieldName, String value, ValueType valueType) {
        Object castedValue = valueType.cast(value);
        if (castedValue == null) {
            log.warn("Attempt to cast field [{}] as a [{}] failed", fieldName, valueType);
        }
        return castedValue;
    }

    @Nullable
    public static Object cast(String fieldName, String value, ValueType valueType, String format) {
        Object castedValue = valueType.cast(value, format);
        if (castedValue == null) {
            log.warn("Attempt to cast field [{}] with format [{}] as a [{}] failed", fieldName, format, valueType);
        }
        return castedValue;
    }
}
