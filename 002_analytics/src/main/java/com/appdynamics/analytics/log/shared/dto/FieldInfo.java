package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.common.util.type.ValueType;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.NoArgsConstructor;

/**
 * A field that a field or key-value configuration produces; equal to the {@link LogField} of the same name and type.
 */
@NoArgsConstructor
public class FieldInfo extends LogField {

    public FieldInfo(String fieldName, ValueType type) {
        super(fieldName, type);
    }

    /**
     * One field info per name, all of the given type; none for a null list.
     */
    static List<FieldInfo> of(List<String> fieldNames, ValueType type) {
        ImmutableList.Builder<FieldInfo> infos = ImmutableList.builder();
        if (fieldNames != null) {
            for (String fieldName : fieldNames) {
                infos.add(new FieldInfo(fieldName, type));
            }
        }
        return infos.build();
    }
}
