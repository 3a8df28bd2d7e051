/*
 * Schema change validator that accepts any schema name and any add, rename or delete change,
 * checking nothing and throwing nothing. One instance is created when the class loads and is
 * shared through of(). The private constructor keeps it the only one.
 */
package com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator;

import com.appdynamics.analytics.framework.addl.FieldMetadataTree;
import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.DeleteFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.RenameFieldSchemaChange;

/**
 * Noop schema change validator
 */
public class NoOpSchemaChangeValidator implements SchemaChangeValidator {

    private static final NoOpSchemaChangeValidator NO_OP_SCHEMA_CHANGE_VALIDATOR = new NoOpSchemaChangeValidator();

    public static NoOpSchemaChangeValidator of() {
        return NO_OP_SCHEMA_CHANGE_VALIDATOR;
    }

    /**
     * The name is not inspected, so names the strict naming check would reject still pass here.
     */
    @Override
    public void validateChange(final String schemaName) {
        // No operation
    }

    @Override
    public void validateChange(final AddFieldSchemaChange addFieldSchemaChange,
            final FieldMetadataTree validatorContext) {
        // No operation
    }

    @Override
    public void validateChange(final RenameFieldSchemaChange renameFieldSchemaChange,
            final FieldMetadataTree validatorContext) {
        // No operation
    }

    public void validateChange(final DeleteFieldSchemaChange deleteFieldSchemaChange,
            final FieldMetadataTree validatorContext) {

    }
    private NoOpSchemaChangeValidator() {
    }
}
