/*
 * Defines a class-level Bean Validation constraint for PerformanceConfiguration. It rejects
 * includeErrors set to true when the event type, after the fuzzy event-type resolver renames it,
 * has no key in the user experience mapping. The nested validator reports the failure on the
 * includeErrors property, with a message naming the resolved event type in place of the default
 * message.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.validation;

import com.appdynamics.analytics.shared.rest.client.addl.UserExperienceConstants;
import com.appdynamics.analytics.shared.rest.client.adql.SchemaNamesFuzzyEventTypeResolver;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ValidIncludeErrors.ValidIncludeErrorValidator.class)
public @interface ValidIncludeErrors {

    String message() default "invalid include error";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class ValidIncludeErrorValidator implements ConstraintValidator<ValidIncludeErrors, PerformanceConfiguration> {

        @Override
        public void initialize(ValidIncludeErrors constraintAnnotation) {

        }

        @Override
        public boolean isValid(PerformanceConfiguration perfConfig, ConstraintValidatorContext context) {
            // A missing configuration, flag or event type counts as valid here.
            if (perfConfig != null && perfConfig.getIncludeErrors() != null && perfConfig.getEventType() != null) {
                Boolean includeErrors = perfConfig.getIncludeErrors();
                // The lookup and the reported name both use the renamed event type, not the value
                // as sent.
                String eventType = SchemaNamesFuzzyEventTypeResolver.get().rename(perfConfig.getEventType());
                // Only allow true for event types that have a user experience mapping
                if (includeErrors && !UserExperienceConstants.USER_EXPERIENCE_MAPPING.containsKey(eventType)) {
                    // Suppressing the default violation keeps the generic "invalid include error"
                    // text from being reported beside the specific message.
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(
                            String.format("can not set include errors to true with event type [%s]", escapeMessageParameter(eventType))
                    ).addPropertyNode("includeErrors").addConstraintViolation();
                    return false;
                }
            }
            return true;
        }

        /**
         * Escapes the characters that the message interpolator treats specially, so braces or a
         * dollar sign in an event type print literally instead of being read as a parameter or
         * expression. Backslashes are doubled first so the escapes added afterwards are not
         * escaped again; for example a{b} becomes a\{b\}.
         */
        private static String escapeMessageParameter(String value) {
            if (value == null) {
                return null;
            }
            return value.replace("\\", "\\\\")
                    .replace("{", "\\{")
                    .replace("}", "\\}")
                    .replace("$", "\\$");
        }
    }

}
