package com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator;

import com.appdynamics.analytics.framework.addl.FieldMetadataTree;
import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.DeleteFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.RenameFieldSchemaChange;

/**
 * Interface to validate field metadata tree change.
 */
public interface FieldMetadataTreeChangeValidator {
    /**
     * Performs some of the sanity validations when performing a schema change.
     * @param addFieldSchemaChange instance of Add field Schema change class, which is to be validated
     * @param validatorContext field metadata tree presently present in the schema
     */
    void validate(AddFieldSchemaChange addFieldSchemaChange, FieldMetadataTree validatorContext);

    /**
     * Performs some of the sanity validations when performing a schema change.
     * @param renameFieldSchemaChange instance of Rename field Schema change class, which is to be validated
     * @param validatorContext field metadata tree presently present in the schema
     */
    void validate(RenameFieldSchemaChange renameFieldSchemaChange, FieldMetadataTree validatorContext);

    /**
     * Performs some of the sanity validations when performing a schema change.
     * @param deleteFieldSchemaChange instance of Delete field Schema change class, which is to be validated
     * @param validatorContext field metadata tree presently present in the schema
     */
    void validate(DeleteFieldSchemaChange deleteFieldSchemaChange, FieldMetadataTree validatorContext);
}
