/*
 * Holds the list of mask entries for a field-masking stage and checks them before use. validate
 * walks the entries in order and stops at the first one with a blank field name, or with a start
 * index greater than its end index, recording one constraint violation and returning false.
 * equals, hashCode and toString all read the list through getMaskFields, so two configurations
 * match when their lists are equal or both null.
 */
package com.appdynamics.analytics.pipeline.xform.field;

import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.NotNull;

@ManualValidated
public class FieldMaskingStageConfiguration implements ManualValidateable
{

    /**
     * Starts as an empty list, so a configuration whose setter is never called validates to true
     * and yields no entries. The setter may still replace it with null, which validate also
     * accepts.
     */
    @NotNull
    List<FieldMaskingConfiguration> maskFields = new ArrayList<FieldMaskingConfiguration>();

    @Override
    public boolean validate(ConstraintValidatorContext context) {

        if (maskFields != null && !maskFields.isEmpty()) {

            for (FieldMaskingConfiguration fm : maskFields) {

                if (Strings.isNullOrEmpty(fm.getField())) {
                    context.buildConstraintViolationWithTemplate("The field name must be specified")
                            .addPropertyNode("FieldMasking.field")
                            .addConstraintViolation();
                    return false;
                }

                // Equal indexes pass and only a start strictly past the end fails. For example,
                // start 5 with end 3 is rejected, while start 3 with end 3 is kept.
                if (fm.getStartIndex() > fm.getEndIndex()) {
                    context.buildConstraintViolationWithTemplate("The start Index must be smaller than end Index")
                            .addPropertyNode("FieldMasking.startIndex|FieldMasking.endIndex")
                            .addConstraintViolation();
                    return false;
                }

            }
        }
        return true;
    }

    public List<FieldMaskingConfiguration> getMaskFields() {
        return this.maskFields;
    }

    public void setMaskFields(List<FieldMaskingConfiguration> maskFields) {
        this.maskFields = maskFields;
    }

    @java.lang.Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FieldMaskingStageConfiguration)) return false;
        final FieldMaskingStageConfiguration other = (FieldMaskingStageConfiguration) o;
        if (!other.canEqual((java.lang.Object) this)) return false;
        final java.lang.Object this$maskFields = this.getMaskFields();
        final java.lang.Object other$maskFields = other.getMaskFields();
        if (this$maskFields == null ? other$maskFields != null : !this$maskFields.equals(other$maskFields)) return false;
        return true;
    }

    protected boolean canEqual(java.lang.Object other) {
        return other instanceof FieldMaskingStageConfiguration;
    }

    @java.lang.Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final java.lang.Object $maskFields = this.getMaskFields();
        // With a null list the result is 1 * 59 + 43 = 102; otherwise it is 59 plus the list's own
        // hash.
        result = result * PRIME + ($maskFields == null ? 43 : $maskFields.hashCode());
        return result;
    }

    public java.lang.String toString() {
        return "FieldMaskingStageConfiguration(maskFields=" + this.getMaskFields() + ")";
    }
}
