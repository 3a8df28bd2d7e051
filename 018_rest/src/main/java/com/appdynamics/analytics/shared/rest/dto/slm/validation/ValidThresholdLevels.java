/*
 * Defines a class-level constraint on PerformanceConfiguration that compares its normal and
 * warning threshold percents. The nested validator attaches any failure to normalThresholdPercent,
 * with both values in the message.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.validation;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigDecimal;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * A constraint for validating that the threshold warn levels are less than threshold normal levels.
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ValidThresholdLevels.ValidThresholdLevelsValidator.class)
public @interface ValidThresholdLevels {

    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class ValidThresholdLevelsValidator implements ConstraintValidator<ValidThresholdLevels, PerformanceConfiguration> {

        @Override
        public void initialize(ValidThresholdLevels constraintAnnotation) {

        }

        @Override
        public boolean isValid(PerformanceConfiguration perfConfig, ConstraintValidatorContext context) {
            // If either percent is absent, the pair is not compared and the object counts as
            // valid.
            if (perfConfig != null && perfConfig.getNormalThresholdPercent() != null && perfConfig.getWarningThresholdPercent() != null) {
                BigDecimal normalThresholdPercent = perfConfig.getNormalThresholdPercent();
                BigDecimal warnThresholdPercent = perfConfig.getWarningThresholdPercent();
                // BigDecimal compareTo ignores scale, so normal 95.0 against warning 95 gives 0
                // and fails, as does normal 90 against 95. Normal 99 against 95 gives 1 and
                // passes.
                if (normalThresholdPercent.compareTo(warnThresholdPercent) <= 0) {
                    // The annotation's default message is empty, so it is suppressed and only the
                    // built message is reported.
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(
                            String.format("normal threshold percent [%s] was not greater than the warning threshold percent [%s]", normalThresholdPercent, warnThresholdPercent)
                    ).addPropertyNode("normalThresholdPercent").addConstraintViolation();
                    return false;
                }
            }
            return true;
        }

    }
}
