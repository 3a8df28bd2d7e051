package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.common.util.type.ValueType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Casts field to type; format is the date-time format of a TIMESTAMP.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FieldTypeConversionConfiguration {

    private String field;

    private ValueType type;

    private String format;
}
