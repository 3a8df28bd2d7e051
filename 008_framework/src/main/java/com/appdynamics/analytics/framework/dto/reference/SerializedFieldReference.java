/*
 * A reference to an event field by its qualified name. It is serialized under "qualifiedName" and
 * passed to the visitor overload for field references.
 */
package com.appdynamics.analytics.framework.dto.reference;

import com.appdynamics.analytics.framework.dto.SerializedQualifiedName;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

public class SerializedFieldReference implements SerializedValueReference {

    private static final String QUALIFIED_NAME_NAME = "qualifiedName";

    private final SerializedQualifiedName qualifiedName;

    @JsonCreator
    public SerializedFieldReference(@JsonProperty(QUALIFIED_NAME_NAME) SerializedQualifiedName qualifiedName) {
        // The name is required, so a field reference without one fails at construction or
        // deserialization.
        this.qualifiedName = Preconditions.checkNotNull(qualifiedName);
    }

    @JsonProperty(QUALIFIED_NAME_NAME)
    public SerializedQualifiedName getQualifiedName() {
        return qualifiedName;
    }

    @Override
    public <T, Context> T accept(SerializedValueReferenceVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }
}
