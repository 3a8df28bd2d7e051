/*
 * Declares a constraint that a list of Grok patterns never captures the same name twice, passing
 * the list unchanged to NoDuplicateFieldsExtractedFromRegexValidator, which compiles each pattern
 * and compares aliases without case.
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
@Constraint(validatedBy = NoDuplicateFieldsInRegex.NoDuplicateFieldsInRegexValidator.class)
public @interface NoDuplicateFieldsInRegex {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NoDuplicateFieldsInRegexValidator extends NoDuplicateFieldsExtractedFromRegexValidator<NoDuplicateFieldsInRegex, List<String>> {

        @Override
        public void initialize(NoDuplicateFieldsInRegex constraintAnnotation) {
        }

        @Override
        protected List<String> getFieldNames(List<String> fieldNames) {
            return fieldNames;
        }
    }
}
