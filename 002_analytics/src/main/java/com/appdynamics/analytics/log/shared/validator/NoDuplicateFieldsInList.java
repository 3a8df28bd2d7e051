/*
 * Declares a duplicate-name constraint for a plain list of strings, handing the list itself to
 * NoDuplicateFieldsValidator as the names to check.
 */
package com.appdynamics.analytics.log.shared.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = NoDuplicateFieldsInList.NoDuplicateFieldsInListValidator.class)
public @interface NoDuplicateFieldsInList {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NoDuplicateFieldsInListValidator extends NoDuplicateFieldsValidator<NoDuplicateFieldsInList, List<String>> {

        @Override
        public void initialize(NoDuplicateFieldsInList constraintAnnotation) {
        }

        @Override
        protected List<String> getFieldNames(List<String> fieldNames) {
            return fieldNames;
        }
    }

}
