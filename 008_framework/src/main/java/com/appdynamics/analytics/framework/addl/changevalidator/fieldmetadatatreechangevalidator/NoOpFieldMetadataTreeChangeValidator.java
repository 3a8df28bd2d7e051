/*
 * Field metadata tree change validator that accepts every add, rename and delete without reading
 * the change or the tree, so it never throws. One instance is built when the class loads and is
 * shared. The private constructor keeps it the only one, so of() always returns the same object.
 */
package com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator;

import com.appdynamics.analytics.framework.addl.FieldMetadataTree;
import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.DeleteFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.RenameFieldSchemaChange;

/**
 * Noop field metadata tree change validator
 */
public final class NoOpFieldMetadataTreeChangeValidator implements FieldMetadataTreeChangeValidator {

    /**
     * The instance holds no state, so every caller can share it.
     */
    private static final NoOpFieldMetadataTreeChangeValidator NO_OP_FIELD_METADATA_TREE_CHANGE_VALIDATOR =
            new NoOpFieldMetadataTreeChangeValidator();

    public static NoOpFieldMetadataTreeChangeValidator of() {
        return NO_OP_FIELD_METADATA_TREE_CHANGE_VALIDATOR;
    }

    /**
     * Neither argument is read, so null values pass as well.
     */
    @Override
    public void validate(final AddFieldSchemaChange addFieldSchemaChange, final FieldMetadataTree validatorContext) {
        // No operation
    }

    @Override
    public void validate(final RenameFieldSchemaChange renameFieldSchemaChange,
            final FieldMetadataTree validatorContext) {
        // No operation
    }

    @Override
    public void validate(final DeleteFieldSchemaChange deleteFieldSchemaChange,
            final FieldMetadataTree validatorContext) {
        // No operation
    }

    private NoOpFieldMetadataTreeChangeValidator() {
    }
}
