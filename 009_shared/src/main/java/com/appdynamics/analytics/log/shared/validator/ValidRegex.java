/*
 * Bean-validation constraint for String fields that must hold a Java regular expression that
 * compiles. A null value passes; otherwise each validation compiles the pattern and discards the
 * result. A syntax error produces a fixed "Invalid Regex" violation and is logged at info level
 * together with the exception.
 */
package com.appdynamics.analytics.log.shared.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import lombok.extern.slf4j.Slf4j;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ValidRegex.RegexValidator.class)
public @interface ValidRegex {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    @Slf4j
    class RegexValidator implements ConstraintValidator<ValidRegex, String>
    {
        @Override
        public void initialize(ValidRegex constraintAnnotation)
        {
        }

        @Override
        public boolean isValid(String regex, ConstraintValidatorContext context)
        {
            // Null is valid, so optional regex fields need no extra handling here.
            if (regex == null) {
                return true;
            }
            try {
                // Only PatternSyntaxException is caught; for example, "a(b" fails here while
                // "a(b)" passes.
                Pattern.compile(regex);
                return true;
            } catch (PatternSyntaxException exc) {
                // Pattern was not valid
                context.disableDefaultConstraintViolation();

                context.buildConstraintViolationWithTemplate("Invalid Regex").addConstraintViolation();
                log.info("Invalid Regex ", exc);
                return false;
            }
        }
    }
}
