package com.appdynamics.analytics.shared.rest.dto.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Marks a {@link ManualValidateable} class whose own validate method runs as part of its bean validation.
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ManualValidateableVisitor.class)
public @interface ManualValidated {

    String message() default "manual validation failed";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
