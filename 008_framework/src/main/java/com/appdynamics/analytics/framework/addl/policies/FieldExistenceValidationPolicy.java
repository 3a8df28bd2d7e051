/*
 * Checks whether a field path is present in a FieldMetadataTree and throws
 * ADDLInvalidArgumentException when presence differs from what the chosen constant expects. Each
 * constant pairs a lookup strategy with an expected presence. CASE_SENSITIVE_SHOULD_EXIST requires
 * an exact-case match. CASE_INSENSITIVE_SHOULD_NOT_EXIST rejects a path that matches when case is
 * ignored. The two-argument validate builds a default message and delegates to the three-argument
 * one.
 */
package com.appdynamics.analytics.framework.addl.policies;

import com.appdynamics.analytics.framework.addl.FieldMetadataTree;
import com.appdynamics.analytics.framework.addl.LookupStrategy;
import com.appdynamics.analytics.framework.addl.exception.ADDLIllegalStateException;
import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

public enum FieldExistenceValidationPolicy {
    CASE_SENSITIVE_SHOULD_EXIST (LookupStrategy.CASE_SENSITIVE, true),
    CASE_INSENSITIVE_SHOULD_NOT_EXIST (LookupStrategy.CASE_INSENSITIVE, false);

    private final LookupStrategy lookupStrategy;
    private final boolean shouldFieldExist;

    public void validate(QualifiedName fieldPath, FieldMetadataTree fieldMetadataTree) {
        // For CASE_SENSITIVE_SHOULD_EXIST the message reads "Field [x] was expected to be present
        // but was not present".
        validate(fieldPath, fieldMetadataTree,
                String.format("Field [%s] was%s expected to be present but was%s present",
                        fieldPath,
                        shouldFieldExist ? "" : " not",
                        !shouldFieldExist ? "" : " not"));
    }

    public void validate(QualifiedName fieldPath, FieldMetadataTree fieldMetadataTree, String exceptionMessage) {
        // A null path throws an illegal-state error before the tree is queried, so the tree never
        // sees null.
        if (fieldPath == null) {
            throw new ADDLIllegalStateException("Field name to be validated on is null");
        }

        if (shouldFieldExist != fieldMetadataTree.containsFieldPath(fieldPath, lookupStrategy)) {
            throw new ADDLInvalidArgumentException(exceptionMessage);
        }
    }

    FieldExistenceValidationPolicy(LookupStrategy lookupStrategy, boolean shouldFieldExist) {
        this.lookupStrategy = lookupStrategy;
        this.shouldFieldExist = shouldFieldExist;
    }
}
