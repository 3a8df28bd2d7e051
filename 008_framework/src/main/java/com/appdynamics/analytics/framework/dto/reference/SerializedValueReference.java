/*
 * The root type of the serialized value-reference tree. Jackson writes a type-name property,
 * "@type" by default for this setting, next to each node's fields and uses it on read to pick one
 * of the six listed subtypes. Callers process nodes through accept with a visitor rather than by
 * type checks.
 */
package com.appdynamics.analytics.framework.dto.reference;

import com.appdynamics.analytics.framework.dto.reference.filter.SerializedFilterReference;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
    // Each name here is the discriminator written to JSON, e.g. a field reference reads
    // {"@type":"field","qualifiedName":{"names":[…]}}.
    @JsonSubTypes.Type(value = SerializedFieldReference.class, name = "field"),
    @JsonSubTypes.Type(value = SerializedConstantReference.class, name = "constant"),
    @JsonSubTypes.Type(value = SerializedPairConstantReference.class, name = "pair"),
    @JsonSubTypes.Type(value = SerializedExpressionReference.class, name = "expression"),
    @JsonSubTypes.Type(value = SerializedFunction.class, name = "function"),
    @JsonSubTypes.Type(value = SerializedFilterReference.class, name = "filter"),
})
@JsonIgnoreProperties(ignoreUnknown = true)
public interface SerializedValueReference {
    <T, Context> T accept(SerializedValueReferenceVisitor<T, Context> visitor, Context context);
}
