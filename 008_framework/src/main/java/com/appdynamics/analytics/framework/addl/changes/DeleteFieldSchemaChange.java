/*
 * Records removal of the field at fieldPath; Lombok generates the static of factory, getters,
 * equals and hashCode, with no null check.
 */
package com.appdynamics.analytics.framework.addl.changes;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value(staticConstructor = "of")
@NonFinal
public class DeleteFieldSchemaChange implements FieldSchemaChange {
    private final QualifiedName fieldPath;
}
