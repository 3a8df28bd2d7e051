package com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator;

import com.appdynamics.analytics.framework.addl.FieldMetadataTree;
import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.DeleteFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.RenameFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.addl.policies.FieldExistenceValidationPolicy;

/**
 * <p>
 * Performs some of the sanity validations when performing a schema change.
 * </p>
 * This class validates any change you wish to perform to any field & FieldMetadataTree Object and assesses its viability,
 * If the change is feasible it lets the change through, else throws an Exception
 * <ul>
 *     <li>Add: Verify if the parent node exists, Verify if the node already exists</li>
 *     <li>Rename: Verify if the old node exists, Verify if the new node already exists,
 *     Verify that old and new node are siblings</li>
 *     <li>Delete: Verify if the node exists</li>
 * </ul>
 */
public final class ADDLFieldMetadataTreeChangeValidator implements FieldMetadataTreeChangeValidator {

    /**
     * Holds no fields, so this one instance can serve every caller and thread.
     */
    private static final ADDLFieldMetadataTreeChangeValidator FIELD_METADATA_TREE_CHANGE_VALIDATOR =
            new ADDLFieldMetadataTreeChangeValidator();

    public static ADDLFieldMetadataTreeChangeValidator of() {
        return FIELD_METADATA_TREE_CHANGE_VALIDATOR;
    }

    @Override
    public void validate(final AddFieldSchemaChange addFieldSchemaChange, final FieldMetadataTree validatorContext) {
        // Top level fields, need not exist check of course
        if (!addFieldSchemaChange.isAddingTopLevelField()) {
            // The parent must match exactly, case included. The new field's own path is then
            // checked regardless of case. So "a.B" can't be added beside an existing "a.b" even
            // though the parent "a" matched strictly.
            FieldExistenceValidationPolicy.CASE_SENSITIVE_SHOULD_EXIST
                    .validate(addFieldSchemaChange.getParentFieldPath().orNull(), validatorContext,
                            String.format("Can't add a field to a non existent parent field path [%s]",
                                    addFieldSchemaChange.getParentFieldPath().orNull()));
        }
        // A field that differs from an existing one only in letter case counts as already
        // existing.
        FieldExistenceValidationPolicy.CASE_INSENSITIVE_SHOULD_NOT_EXIST
                .validate(addFieldSchemaChange.getFieldPath(), validatorContext,
                        String.format("Can't add an already existing field [%s]",
                                addFieldSchemaChange.getAddedFieldName()));
    }

    @Override
    public void validate(final RenameFieldSchemaChange renameFieldSchemaChange,
            final FieldMetadataTree validatorContext) {
        // Each check throws on failure, so only the first failing rule's message reaches the
        // caller. The order here decides which message wins.
        FieldExistenceValidationPolicy.CASE_SENSITIVE_SHOULD_EXIST
                .validate(renameFieldSchemaChange.getOldFieldPath(), validatorContext,
                        String.format("Can't rename field [%s] because it doesn't exist in the event schema.",
                                renameFieldSchemaChange.getOldFieldPath()));
        // Because this check ignores case, a rename that only changes case, like "x" to "X", finds
        // the old field itself and is rejected.
        FieldExistenceValidationPolicy.CASE_INSENSITIVE_SHOULD_NOT_EXIST
                .validate(renameFieldSchemaChange.getNewFieldPath(), validatorContext,
                        String.format("Can't rename field [%s] to [%s] because field with name [%s] already exists.",
                                renameFieldSchemaChange.getOldFieldPath(), renameFieldSchemaChange.getNewFieldPath(),
                                renameFieldSchemaChange.getNewFieldPath()));
        // A rename may only change the last path segment. Moving a field under another parent is
        // refused even when both paths pass the existence checks.
        if (!renameFieldSchemaChange.getOldFieldPath().isSibling(renameFieldSchemaChange.getNewFieldPath())) {
            throw new ADDLInvalidArgumentException(String.format("Illegal request : Cannot rename [%s] to [%s] as "
                    + "only a single field can be renamed in request, and parent paths should match exactly",
                    renameFieldSchemaChange.getOldFieldPath(),
                    renameFieldSchemaChange.getNewFieldPath()));
        }
    }

    @Override
    public void validate(final DeleteFieldSchemaChange deleteFieldSchemaChange,
            final FieldMetadataTree validatorContext) {
        FieldExistenceValidationPolicy.CASE_SENSITIVE_SHOULD_EXIST
                .validate(deleteFieldSchemaChange.getFieldPath(), validatorContext,
                        String.format("Can't delete field because field with name [%s] does not exist.",
                                deleteFieldSchemaChange.getFieldPath()));
    }

    /**
     * Private so the shared instance from of() is the only one.
     */
    private ADDLFieldMetadataTreeChangeValidator() {
    }
}
