package com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator;

import com.appdynamics.analytics.framework.addl.FieldMetadataTree;
import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.DeleteFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.RenameFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.addl.policies.FieldHierarchyPolicy;
import com.appdynamics.analytics.framework.addl.policies.NamingPolicy;

import java.beans.ConstructorProperties;
import java.util.regex.Pattern;

/**
 * <p>
 * Performs some of the sanity validations when performing a schema change.
 * </p>
 * This class validates any change you wish to perform to any field & FieldMetadataTree Object and assesses its viability,
 * If the change is feasible it lets the change through, else throws an Exception
 * - Schema name: Verify if the schema name is of correct format.
 * - Add: Verify if the field name is of correct format, Validate the field path against the field hierarchy policy
 * - Rename: Verify if the new field name is of correct format, Validate the old field path against the field
 *   hierarchy policy
 */
public class ADDLSchemaChangeValidator implements SchemaChangeValidator {

    /**
     * Used with matches(), so the whole name must fit. "user_id2" passes. "2user" and "user-id"
     * fail. Only ASCII letters and digits are allowed.
     */
    private static final Pattern NAMING_REGEX = Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*");

    /**
     * Applied to the path being changed after its name passes the naming rule.
     */
    private final FieldHierarchyPolicy fieldHierarchyPolicy;

    /**
     * Names are checked against NAMING_REGEX only under a strict policy.
     */
    private final NamingPolicy namingPolicy;

    public static ADDLSchemaChangeValidator of(final FieldHierarchyPolicy fieldHierarchyPolicy,
            final NamingPolicy namingPolicy) {
        return new ADDLSchemaChangeValidator(fieldHierarchyPolicy, namingPolicy);
    }

    @Override
    public void validateChange(final String schemaName) {
        // A null name makes Pattern.matcher throw NullPointerException rather than
        // ADDLInvalidArgumentException.
        validateName(schemaName, getSchemaNameValidationExceptionMessage(schemaName));
    }

    @Override
    public void validateChange(final AddFieldSchemaChange addFieldSchemaChange,
            final FieldMetadataTree validatorContext) {
        // The name rule runs before the hierarchy policy, so a badly named field reports the
        // naming error first.
        validateName(addFieldSchemaChange.getAddedFieldName(),
                getFieldNameValidationExceptionMessage(addFieldSchemaChange.getAddedFieldName()));
        fieldHierarchyPolicy.validate(addFieldSchemaChange.getFieldPath(), validatorContext);
    }

    @Override
    public void validateChange(final RenameFieldSchemaChange renameFieldSchemaChange,
            final FieldMetadataTree validatorContext) {
        // Only the last segment of the new path is checked. Parent segments are not re-validated
        // here.
        validateName(renameFieldSchemaChange.getNewFieldPath().getLast().getNameAsString(),
                getFieldNameValidationExceptionMessage(renameFieldSchemaChange.getNewFieldPath().getLast()
                        .getNameAsString()));
        // The hierarchy policy sees the old path, not the new one.
        fieldHierarchyPolicy.validate(renameFieldSchemaChange.getOldFieldPath(), validatorContext);
    }

    /**
     * A delete only needs the path to exist, which the field metadata tree checks.
     */
    @Override
    public void validateChange(final DeleteFieldSchemaChange deleteFieldSchemaChange,
            final FieldMetadataTree validatorContext) {
    }

    /**
     * Validates the name with the naming convention.
     * The convention allows only alphanumeric characters ([a-zA-Z0-9]) and underscores (_), with a non-numeric
     * first character.
     * @param name name of the schema or field to be validated
     * @param exceptionMessage if validation fails then this message is wrapped in the exception to be thrown
     * @throws ADDLInvalidArgumentException if the validation fails
     */
    private void validateName(final String name, final String exceptionMessage) {
        // matches() rather than find(), so a valid substring such as "ab" inside "ab-c" does not
        // pass.
        if (namingPolicy.isStrict() && !NAMING_REGEX.matcher(name).matches()) {
            throw new ADDLInvalidArgumentException(exceptionMessage);
        }
    }

    private String getFieldNameValidationExceptionMessage(final String fieldName) {
        return getNameValidationExceptionMessage(fieldName, "Field");
    }

    private String getSchemaNameValidationExceptionMessage(final String schemaName) {
        return getNameValidationExceptionMessage(schemaName, "Event");
    }

    /**
     * Formats Exception Message on failure of name validation
     * @param name name of the schema or field to be validated
     * @param type type of the name we are validating, e.g. Event or Field
     * @return formatted Exception Message
     */
    private String getNameValidationExceptionMessage(final String name, final String type) {
        return String.format("%s [%s] contains invalid/special characters. Please use only alphanumeric characters "
                + "or underscore with a non-numeric first character", type, name);
    }

    /**
     * Lets bean tooling bind the single constructor argument to the "fieldHierarchyPolicy"
     * property.
     */
    @ConstructorProperties("fieldHierarchyPolicy")
    public ADDLSchemaChangeValidator(final FieldHierarchyPolicy fieldHierarchyPolicy) {
        this(fieldHierarchyPolicy, NamingPolicy.STRICT);
    }

    private ADDLSchemaChangeValidator(final FieldHierarchyPolicy fieldHierarchyPolicy, final NamingPolicy namingPolicy) {
        this.fieldHierarchyPolicy = fieldHierarchyPolicy;
        this.namingPolicy = namingPolicy;
    }
}
