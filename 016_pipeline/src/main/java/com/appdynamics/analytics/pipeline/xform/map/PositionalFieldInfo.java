/*
 * Holds an extracted field value together with the start and end positions where it was found. A
 * custom Jackson serializer writes it, start and end are marked JsonIgnore, and toString prints
 * only the value.
 */
package com.appdynamics.analytics.pipeline.xform.map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents the value associated with a field along with its begin and end 
 * positions.
 */
@JsonSerialize(using = PositionalFieldInfoSerializer.class)
@Getter
@Setter
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"fieldValue", "start", "end"})))
@NoArgsConstructor
public class PositionalFieldInfo
{
    private Object fieldValue;
    // Both positions stay at 1 when the object is built through the no-argument or the value-only
    // constructor.
    @JsonIgnore private int start = 1;
    @JsonIgnore private int end = 1;

    public PositionalFieldInfo(Object fieldValue)
    {
        this.fieldValue = fieldValue;
    }

    @Override
    public String toString()
    {
        // Throws NullPointerException when fieldValue is null, as it is after no-argument
        // construction.
        return fieldValue.toString();
    }
}
