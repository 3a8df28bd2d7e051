package com.appdynamics.analytics.shared.rest.dto.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Marks a {@link ManualValidateable} class whose own validate method runs as part of bean validation.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ManualValidateableVisitor.class)
public @interface ManualValidated {

    String message() default "Manual validation failed";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
