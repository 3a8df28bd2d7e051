/*
 * Holds the rename pairs for a rename stage, validates them, and prunes the ones it won't allow.
 * validate fails on the first pair that lacks a field name or an alias. Otherwise it removes every
 * pair whose alias is message in any case and returns true. Because validation edits the list, a
 * stage built from a validated configuration never sees such pairs. equals, hashCode and toString
 * go through getFields.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ManualValidated
public class FieldRenameStageConfiguration
        implements ManualValidateable
{

    private static final Logger log = LoggerFactory.getLogger(FieldRenameStageConfiguration.class);

    /**
     * Unlike the masking configuration this starts as null, which validate and the rename stage
     * both treat like an empty list.
     */
    private List<FieldRenameConfiguration> fields;

    @Override
    public boolean validate(ConstraintValidatorContext context)
    {

        // Pairs to drop are gathered here and removed only after the loop, because removing from
        // fields during the for-each could make its iterator throw
        // ConcurrentModificationException.
        List<FieldRenameConfiguration> fieldRenameConfiguration = new ArrayList<FieldRenameConfiguration>();

        if (fields != null && !fields.isEmpty()) {

            for (FieldRenameConfiguration fieldRenameConfig : fields) {

                if (Strings.isNullOrEmpty(fieldRenameConfig.getField())) {
                    context.buildConstraintViolationWithTemplate("The field name must be specified")
                            .addPropertyNode("FieldRename.field")
                            .addConstraintViolation();
                    // Returning here skips the removal loop, so any message pairs collected before
                    // this point stay in fields.
                    return false;
                }

                if (Strings.isNullOrEmpty(fieldRenameConfig.getAlias())) {
                    context.buildConstraintViolationWithTemplate("New field Name should be specified")
                            .addPropertyNode("FieldRename.alias")
                            .addConstraintViolation();
                    return false;
                }

                // Reached only after the alias passed the null-or-empty check, so getAlias is
                // non-null here.
                if (fieldRenameConfig.getAlias().equalsIgnoreCase("message")) {
                    fieldRenameConfiguration.add(fieldRenameConfig);
                    log.info("Removing FieldRenameConfiguration [{}] because it's trying to rename the message field which is not allowed", fieldRenameConfig);
                }
            }

            // Remove the misconfigured field rename configuration from all field rename configuration
            for (FieldRenameConfiguration fieldRenameConfig : fieldRenameConfiguration) {
                // List.remove drops the first element equal to the collected pair, so which
                // duplicate goes depends on the pair type's equals.
                fields.remove(fieldRenameConfig);
            }
        }

        return true;
    }

    public List<FieldRenameConfiguration> getFields() {
        return this.fields;
    }

    public void setFields(List<FieldRenameConfiguration> fields) {
        this.fields = fields;
    }

    @java.lang.Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FieldRenameStageConfiguration)) return false;
        final FieldRenameStageConfiguration other = (FieldRenameStageConfiguration) o;
        if (!other.canEqual((java.lang.Object) this)) return false;
        final java.lang.Object this$fields = this.getFields();
        final java.lang.Object other$fields = other.getFields();
        if (this$fields == null ? other$fields != null : !this$fields.equals(other$fields)) return false;
        return true;
    }

    protected boolean canEqual(java.lang.Object other) {
        return other instanceof FieldRenameStageConfiguration;
    }

    @java.lang.Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final java.lang.Object $fields = this.getFields();
        result = result * PRIME + ($fields == null ? 43 : $fields.hashCode());
        return result;
    }

    public java.lang.String toString() {
        return "FieldRenameStageConfiguration(fields=" + this.getFields() + ")";
    }
}
