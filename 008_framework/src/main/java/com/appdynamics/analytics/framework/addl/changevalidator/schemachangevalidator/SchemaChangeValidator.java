package com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator;

import com.appdynamics.analytics.framework.addl.FieldMetadataTree;
import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.DeleteFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.RenameFieldSchemaChange;

/**
 * Schema Change validator.
 */
public interface SchemaChangeValidator {
    /**
     * Performs some of the sanity validations when performing a schema change.
     * @param schemaName name of the schema, which is to be validated
     */
    void validateChange(String schemaName);

    /**
     * Performs some of the sanity validations when performing a schema change.
     * @param addFieldSchemaChange instance of Add field Schema change class, which is to be validated
     * @param validatorContext field metadata tree present in the ADDLSchema relative to the addFieldSchemaChange
     *                         instance
     */
    void validateChange(AddFieldSchemaChange addFieldSchemaChange,
            FieldMetadataTree validatorContext);

    /**
     * Performs some of the sanity validations when performing a schema change.
     * @param renameFieldSchemaChange instance of Rename field Schema change class, which is to be validated
     * @param validatorContext field metadata tree present in the ADDLSchema relative to the renameFieldSchemaChange
     *                         instance
     */
    void validateChange(RenameFieldSchemaChange renameFieldSchemaChange,
            FieldMetadataTree validatorContext);

    /**
     * Performs some of the sanity validations when performing a schema change.
     * @param deleteFieldSchemaChange instance of Delete field Schema change class, which is to be validated
     * @param validatorContext field metadata tree present in the ADDLSchema relative to the deleteFieldSchemaChange
     *                         instance
     */
    void validateChange(DeleteFieldSchemaChange deleteFieldSchemaChange,
            FieldMetadataTree validatorContext);
}
