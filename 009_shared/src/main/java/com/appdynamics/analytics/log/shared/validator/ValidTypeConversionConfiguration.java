/*
 * Bean-validation constraint on a type conversion setting that requires a non-empty format
 * whenever the target type is TIMESTAMP. Other types pass whatever their format is, and a failure
 * replaces the empty default message with one that names the TIMESTAMP type.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.log.shared.dto.TypeConversionConfiguration;
import com.appdynamics.common.util.type.ValueType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ValidTypeConversionConfiguration.ValidTypeConversionConfigurationValidator.class)
public @interface ValidTypeConversionConfiguration
{
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class ValidTypeConversionConfigurationValidator implements ConstraintValidator<ValidTypeConversionConfiguration, TypeConversionConfiguration> {
        @Override
        public void initialize(ValidTypeConversionConfiguration constraintAnnotation) {}

        @Override
        public boolean isValid(TypeConversionConfiguration config, ConstraintValidatorContext context) {

            // Both null and "" count as a missing format; a blank string such as " " is not empty,
            // so it passes.
            if (config.getType() == ValueType.TIMESTAMP && (config.getFormat() == null || config.getFormat().isEmpty())) {
                context.disableDefaultConstraintViolation();
                // The %s is filled with ValueType.TIMESTAMP's toString, so the message shows
                // whatever that call returns.
                context.buildConstraintViolationWithTemplate(String.format("If type is equal to [%s] then the format field must be specified", ValueType.TIMESTAMP)).addConstraintViolation();
                return false;
            }
            else {
                return true;
            }

        }
    }
}
