/*
 * Bridges the ManualValidated constraint to objects that validate themselves.
 */
package com.appdynamics.analytics.shared.rest.dto.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * A ConstraintValidator class specifically for the ManualValidated constraint.
 */
public class ManualValidateableVisitor implements ConstraintValidator<ManualValidated, ManualValidateable> {

    @Override
    public void initialize(ManualValidated constraintAnnotation) {
        //no-op
    }

    @Override
    public boolean isValid(ManualValidateable value, ConstraintValidatorContext context) {
        // The result, and any violations the object adds to the context, become the outcome.
        return value.validate(context);
    }
}
