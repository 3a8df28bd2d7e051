/*
 * Checks one string against the reserved field names by wrapping it in a one-element list for
 * FieldsNotRestrictedValidator, which handles null and builds the error message.
 */
package com.appdynamics.analytics.log.shared.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = FieldNotRestricted.FieldNotRestrictedValidator.class)
public @interface FieldNotRestricted {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class FieldNotRestrictedValidator extends FieldsNotRestrictedValidator<FieldNotRestricted, String> {

        @Override
        public void initialize(FieldNotRestricted constraintAnnotation) {
        }

        @Override
        protected List<String> getFieldNames(String field) {
            List<String> fieldNames = new ArrayList<>();
            fieldNames.add(field);
            return fieldNames;
        }
    }
}
