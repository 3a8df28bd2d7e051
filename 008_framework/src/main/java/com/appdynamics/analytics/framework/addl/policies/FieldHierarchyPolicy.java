/*
 * Validates a field path against a hierarchy rule: FLAT rejects nested paths and paths the tree
 * already records as parents, while ALLOW_CHILDREN accepts both. The checks run in order: first
 * the shape of the path, then its presence in the tree, looked up without regard to case, then
 * whether it has children.
 */
package com.appdynamics.analytics.framework.addl.policies;

import com.appdynamics.analytics.framework.addl.FieldMetadataTree;
import com.appdynamics.analytics.framework.addl.LookupStrategy;
import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

public enum FieldHierarchyPolicy {
    ALLOW_CHILDREN(true), FLAT(false);

    private final boolean allowChildren;

    public void validate(QualifiedName fieldPath, FieldMetadataTree fieldMetadataTree) {
        if (!allowChildren && fieldPath.hasMultiplePaths()) {
            throw new ADDLInvalidArgumentException(String.format("Field [%s] must be a top level field", fieldPath));
        }

        // A path not yet in the tree cannot have children, so the parent check is skipped for it.
        if (!fieldMetadataTree.containsFieldPath(fieldPath, LookupStrategy.CASE_INSENSITIVE)) {
            return;
        }

        if (!allowChildren && fieldMetadataTree.isParent(fieldPath)) {
            throw new ADDLInvalidArgumentException(String.format("Field [%s] must not have any children.", fieldPath));
        }
    }

    public boolean isAllowChildren() {
        return allowChildren;
    }

    FieldHierarchyPolicy(boolean allowChildren) {
        this.allowChildren = allowChildren;
    }
}
