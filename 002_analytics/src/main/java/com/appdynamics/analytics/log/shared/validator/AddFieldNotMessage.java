/*
 * Rejects the string "message", in any letter case, as the annotated value, and reports a fixed
 * reserved-keyword error in place of the default message; any other value, including null, passes.
 */
package com.appdynamics.analytics.log.shared.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = AddFieldNotMessage.AddFieldNotMessageValidator.class)
public @interface AddFieldNotMessage {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
    class AddFieldNotMessageValidator implements ConstraintValidator<AddFieldNotMessage, String> {

        @Override
        public void initialize(AddFieldNotMessage constraintAnnotation) {
        }

        @Override
        public boolean isValid(String config, ConstraintValidatorContext context) {
            // equalsIgnoreCase makes "Message" and "MESSAGE" fail too, while a null config gives
            // false here and so is accepted.
            if ("message".equalsIgnoreCase(config)) {
                // Disabling the default violation keeps the annotation's own message, empty by
                // default, from being reported as well.
                context.disableDefaultConstraintViolation();
                context
                        .buildConstraintViolationWithTemplate("[message] cannot be added as it is a reserved keyword.")
                        .addConstraintViolation();
                return false;
            }
            return true;
        }
    }
}
