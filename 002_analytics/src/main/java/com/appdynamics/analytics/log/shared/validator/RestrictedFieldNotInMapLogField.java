/*
 * Declares a Bean Validation constraint annotation for types or fields holding a
 * Map<String,LogField>. Its nested validator gives FieldsNotRestrictedValidator the name returned
 * by each LogField's getFieldName through getFieldNames. The map's keys are ignored, so when a key
 * differs from the name stored in its value, only the stored name is checked.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.log.shared.dto.LogField;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = RestrictedFieldNotInMapLogField.RestrictedFieldNotInMapLogFieldsValidator.class)
public @interface RestrictedFieldNotInMapLogField {

	String message() default "";
	Class<?>[] groups() default {};
	Class<? extends Payload>[] payload() default {};

    public static class RestrictedFieldNotInMapLogFieldsValidator extends FieldsNotRestrictedValidator<RestrictedFieldNotInMapLogField,Map<String,LogField>> {
        @Override
        public void initialize(final RestrictedFieldNotInMapLogField constraintAnnotation) {
            // We do not use the constraintAnnotation for anything but each validator needs to implement this method.
        }

        @Override
        protected List<String> getFieldNames(final Map<String, LogField> fields) {
            // Each map value adds one entry, so two LogField values that share a name yield that
            // name twice. A null value in the map makes the getFieldName call throw
            // NullPointerException.
            List<String> fieldNames = new ArrayList<String>();
            for (LogField field: fields.values()) {
                fieldNames.add(field.getFieldName());
            }
            return fieldNames;
        }
    }
}
