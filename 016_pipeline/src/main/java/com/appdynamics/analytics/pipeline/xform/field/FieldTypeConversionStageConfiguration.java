/*
 * Holds the type-conversion entries for a conversion stage and validates them before the stage is
 * built. validate returns false at the first entry that has no field name, has no type, or has
 * type TIMESTAMP without a format. Otherwise it removes every entry whose field is message in any
 * case and returns true. The list is thus edited by validation, and equals, hashCode and toString
 * read it through getFields.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.appdynamics.common.util.type.ValueType;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ManualValidated
public class FieldTypeConversionStageConfiguration
        implements ManualValidateable
{

    private static final Logger log = LoggerFactory.getLogger(FieldTypeConversionStageConfiguration.class);

    /**
     * Starts null. validate and the conversion stage both treat null like an empty list, and the
     * stage only logs that nothing is configured.
     */
    private List<FieldTypeConversionConfiguration> fields;

    @Override
    public boolean validate(ConstraintValidatorContext context)
    {
        // Entries to drop are collected and removed after the loop, because removing from fields
        // inside the for-each could make its iterator throw ConcurrentModificationException.
        List<FieldTypeConversionConfiguration> fieldTypeConversionConfiguration = new ArrayList<FieldTypeConversionConfiguration>();
        if (fields != null && !fields.isEmpty()) {

            for (FieldTypeConversionConfiguration fieldTypeConversionConfig : fields) {

                if (Strings.isNullOrEmpty(fieldTypeConversionConfig.getField())) {
                    context.buildConstraintViolationWithTemplate("The field name must be specified")
                            .addPropertyNode("FieldTransformation.field")
                            .addConstraintViolation();
                    return false;
                }

                // A missing type fails here under the same TIMESTAMP message, while UNKNOWN and
                // every other non-null type pass. For example, type TIMESTAMP with an empty format
                // fails, but type TIMESTAMP with any non-empty format passes.
                if (fieldTypeConversionConfig.getType() == null ||
                        (fieldTypeConversionConfig.getType() == ValueType.TIMESTAMP && Strings.isNullOrEmpty(fieldTypeConversionConfig.getFormat()))) {
                    context.buildConstraintViolationWithTemplate(String.format("If type is equal to [%s] then the format field must be specified", ValueType.TIMESTAMP))
                            .addPropertyNode("FieldTransformation.type / FieldTransformation.format")
                            .addConstraintViolation();
                    return false;
                }

                // getField is non-null here, because the null-or-empty check above would already
                // have returned otherwise.
                if (fieldTypeConversionConfig.getField().equalsIgnoreCase("message")) {
                    fieldTypeConversionConfiguration.add(fieldTypeConversionConfig);
                    log.info("Removing FieldTypeConversionCOnfiguration [{}] because it's trying to modify the message field which is not allowed", fieldTypeConversionConfig);
                }
            }

            // Remove the misconfigured field transformation configuration from all field transformation configuration
            for (FieldTypeConversionConfiguration fieldTypeConversionConfig : fieldTypeConversionConfiguration) {
                // Removal relies on the entry type's equals and takes only the first match for
                // each collected entry. An early false above skips this loop entirely.
                fields.remove(fieldTypeConversionConfig);
            }
        }

        return true;
    }

    public List<FieldTypeConversionConfiguration> getFields() {
        return this.fields;
    }

    public void setFields(List<FieldTypeConversionConfiguration> fields) {
        this.fields = fields;
    }

    @java.lang.Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FieldTypeConversionStageConfiguration)) return false;
        final FieldTypeConversionStageConfiguration other = (FieldTypeConversionStageConfiguration) o;
        if (!other.canEqual((java.lang.Object) this)) return false;
        final java.lang.Object this$fields = this.getFields();
        final java.lang.Object other$fields = other.getFields();
        if (this$fields == null ? other$fields != null : !this$fields.equals(other$fields)) return false;
        return true;
    }

    protected boolean canEqual(java.lang.Object other) {
        return other instanceof FieldTypeConversionStageConfiguration;
    }

    @java.lang.Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final java.lang.Object $fields = this.getFields();
        // With fields null this gives 1 * 59 + 43 = 102.
        result = result * PRIME + ($fields == null ? 43 : $fields.hashCode());
        return result;
    }

    public java.lang.String toString() {
        return "FieldTypeConversionStageConfiguration(fields=" + this.getFields() + ")";
    }
}
