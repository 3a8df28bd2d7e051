/*
 * Renames query field names through an immutable map copied at construction, so later changes to
 * the caller's map have no effect. Names absent from the map pass through unchanged, both as bare
 * QualifiedNames and as FieldReferences.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class FieldRename {
    private final Map<QualifiedName, QualifiedName> renameMap;

    public boolean isEmpty() {
        return renameMap.isEmpty();
    }

    public FieldRename(Map<QualifiedName, QualifiedName> renameMap) {
        this.renameMap = ImmutableMap.copyOf(renameMap);
    }

    public FieldReference renameFieldReference(FieldReference fieldReference) {
        if (renameMap.containsKey(fieldReference.getQualifiedName())) {
            // A matching reference is replaced by a newly built named reference; otherwise the
            // same instance comes back.
            return FieldReference.named(renameMap.get(fieldReference.getQualifiedName()));
        }

        return fieldReference;
    }

    public QualifiedName rename(QualifiedName oldName) {
        return renameMap.getOrDefault(oldName, oldName);
    }
}
