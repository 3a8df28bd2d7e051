/*
 * Declares a constraint that no Grok pattern in a list of strings extracts a reserved field name,
 * handing the list unchanged to RestrictedFieldNotExtractedFromRegexValidator.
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
@Constraint(validatedBy = RestrictedFieldNotExtractedInRegex.RestrictedFieldNotExtractedInRegexValidator.class)
public @interface RestrictedFieldNotExtractedInRegex {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class RestrictedFieldNotExtractedInRegexValidator extends RestrictedFieldNotExtractedFromRegexValidator<RestrictedFieldNotExtractedInRegex, List<String>> {

        @Override
        public void initialize(RestrictedFieldNotExtractedInRegex constraintAnnotation) {
        }

        @Override
        protected List<String> getPatterns(List<String> patterns) {
            return patterns;
        }
    }
}
