/*
 * Records moving a field from oldFieldPath to newFieldPath; Lombok's generated of takes them in
 * that order and adds no null checks.
 */
package com.appdynamics.analytics.framework.addl.changes;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value(staticConstructor = "of")
@NonFinal
public class RenameFieldSchemaChange implements FieldSchemaChange {
    private final QualifiedName oldFieldPath;

    private final QualifiedName newFieldPath;
}
