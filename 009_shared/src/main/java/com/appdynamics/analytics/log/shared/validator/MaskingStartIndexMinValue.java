/*
 * Bean-validation constraint on a mask configuration that requires a REPEAT mask to have a start
 * index of at least 1. Null configs and other mask types pass, and a failure reports a fixed
 * message in place of the empty default.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.log.shared.dto.MaskConfiguration;
import com.appdynamics.analytics.log.shared.dto.MaskTypeDTO;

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
@Constraint(validatedBy = MaskingStartIndexMinValue.StartIndexMinValueValidator.class)
public @interface MaskingStartIndexMinValue
{

    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class StartIndexMinValueValidator implements ConstraintValidator<MaskingStartIndexMinValue, MaskConfiguration>
    {
        @Override
        public void initialize(MaskingStartIndexMinValue constraintAnnotation) {}

        @Override
        public boolean isValid(MaskConfiguration config, ConstraintValidatorContext context)
        {
            // With type REPEAT, start index 0 fails; the same start index 0 passes with any other
            // mask type.
            if (config != null && config.getMaskType() == MaskTypeDTO.REPEAT && config.getStartIndex() < 1) {
                // Without this call, the annotation's empty default message would be reported as
                // an extra violation.
                context.disableDefaultConstraintViolation();

                context.buildConstraintViolationWithTemplate("Start index must be greater than or equal to 1").addConstraintViolation();
                return false;
            } else {
                return true;
            }
        }
    }
}
