/*
 * Configuration bean for one regex with parallel arrays of aliases and value types. The
 * constructor, getters and setters clone these arrays with ArrayUtils.clone, so callers never hold
 * the stored arrays.
 */
package com.appdynamics.analytics.pipeline.xform.regex;

import com.appdynamics.common.util.type.ValueType;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.ArrayUtils;

@NoArgsConstructor
@ToString
public class RegexPattern
{
    @NotNull
    @Getter
    @Setter
    private String regex;

    /**
     * alias[i] is paired with valueType[i] by index when the stage factory builds its
     * alias-to-type map.
     */
    @NotNull
    private String[] alias;

    @NotNull
    private ValueType[] valueType;

    public RegexPattern(String regex, String[] alias, ValueType[] valueTypes)
    {
        this.regex = regex;
        // ArrayUtils.clone returns null for a null array, so null is stored here. @NotNull takes
        // effect only when the bean is validated.
        this.alias = ArrayUtils.clone(alias);
        this.valueType = ArrayUtils.clone(valueTypes);
    }

    public String[] getAlias()
    {
        return ArrayUtils.clone(this.alias);
    }

    public ValueType[] getValueType()
    {
        return ArrayUtils.clone(this.valueType);
    }

    public void setAlias(String[] alias)
    {
        this.alias = ArrayUtils.clone(alias);
    }

    public void setValueTypes(ValueType[] valueType)
    {
        this.valueType = ArrayUtils.clone(valueType);
    }
}
