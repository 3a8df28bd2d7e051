package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.common.util.type.ValueType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Casts field to type (with format for a TIMESTAMP) and renames it to alias; each part is
 * optional.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FieldTransformationConfiguration {

    private String field;

    private ValueType type;

    private String alias;

    private String format;
}
