/*
 * Declares a Bean Validation constraint annotation for types or fields whose value is a single
 * String. Its nested validator hands that string to RestrictedFieldNotExtractedFromRegexValidator
 * through getPatterns, wrapping it as a one-element list so the inherited logic can handle it like
 * any list of patterns.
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

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = RestrictedFieldNotExtractedInRegexString.RestrictedFieldNotExtractedInRegexStringValidator.class)
public @interface RestrictedFieldNotExtractedInRegexString {

    // A javax.validation constraint annotation must declare message, groups and payload; the empty
    // message default gives no message text here.
    String message() default "";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};

    public static class RestrictedFieldNotExtractedInRegexStringValidator extends RestrictedFieldNotExtractedFromRegexValidator<RestrictedFieldNotExtractedInRegexString,String> {
        @Override
        public void initialize(final RestrictedFieldNotExtractedInRegexString constraintAnnotation) {
            // We do not use the constraintAnnotation for anything but each validator needs to implement this method.
        }

        @Override
        protected List<String> getPatterns(final String pattern) {
            // Each call builds a new mutable list holding exactly the input string, so a null
            // input still yields a list of one null element.
            List<String> patterns = new ArrayList<String>();
            patterns.add(pattern);
            return patterns;
        }
    }

}
