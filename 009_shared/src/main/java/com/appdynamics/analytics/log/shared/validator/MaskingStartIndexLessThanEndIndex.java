/*
 * Bean-validation constraint on a mask configuration that rejects REPEAT masks whose end index is
 * below the start index. The validation provider creates the nested validator; it lets null
 * configs and non-REPEAT types pass, and on failure it reports a fixed message in place of the
 * empty default.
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
@Constraint(validatedBy = MaskingStartIndexLessThanEndIndex.StartIndexLessThanEndIndexValidator.class)
public @interface MaskingStartIndexLessThanEndIndex
{

    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class StartIndexLessThanEndIndexValidator implements ConstraintValidator<MaskingStartIndexLessThanEndIndex, MaskConfiguration>
    {
        @Override
        public void initialize(MaskingStartIndexLessThanEndIndex constraintAnnotation) {}

        @Override
        public boolean isValid(MaskConfiguration config, ConstraintValidatorContext context)
        {
            // Equal indexes pass: start 3 with end 3 is valid, while start 4 with end 3 fails.
            if (config != null && config.getMaskType() == MaskTypeDTO.REPEAT && config.getEndIndex() < config.getStartIndex()) {
                // Disabling the default violation stops a second violation with the annotation's
                // empty message from being reported next to the custom one.
                context.disableDefaultConstraintViolation();

                context.buildConstraintViolationWithTemplate("End index must be greater than or equal to start index").addConstraintViolation();
                return false;
            } else {
                return true;
            }
        }
    }

}
