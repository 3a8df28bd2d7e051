package com.appdynamics.analytics.shared.rest.dto.validation;

import javax.validation.ConstraintValidatorContext;

/**
 * Interface signifying that an object would like to run additional, manual validation as part of its validation process.
 */
public interface ManualValidateable {
    /**
     * Provides hook to add manual validation errors to the standard constraint violation workflow. Runs at the object level, after field-level validations.
     * @param context to add the constraint violation if validation fails
     * @return true if valid
     */
    boolean validate(ConstraintValidatorContext context);
}
