/*
 * Declares a constraint that one Grok pattern string does not capture the same name twice,
 * wrapping it in a one-element list for NoDuplicateFieldsExtractedFromRegexValidator; null strings
 * pass before reaching getFieldNames.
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
@Constraint(validatedBy = NoDuplicateFieldsInRegexString.NoDuplicateFieldsInRegexStringValidator.class)
public @interface NoDuplicateFieldsInRegexString {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NoDuplicateFieldsInRegexStringValidator extends NoDuplicateFieldsExtractedFromRegexValidator<NoDuplicateFieldsInRegexString, String> {

        @Override
        public void initialize(NoDuplicateFieldsInRegexString constraintAnnotation) {
        }

        @Override
        protected List<String> getFieldNames(String fieldName) {
            List<String> fieldNames = new ArrayList<>();
            fieldNames.add(fieldName);
            return fieldNames;
        }
    }
}
