/*
 * Turns a set of constraint violations into a multi-line, human-readable report on the validated
 * object's class.
 */
package com.appdynamics.analytics.shared.rest.dto.validation;

import java.util.Set;

import javax.validation.ConstraintViolation;

public class SimpleErrorMessageBuilder<T> implements ErrorMessageBuilder<T> {
    /**
     * Builds the errors from the errors set and returns a human-readable error message
     */
    @Override
    public String buildErrorMessage(T configuration, Set<ConstraintViolation<T>> errors) {
        // A null object, a null set or an empty set gives an empty string, not a report.
        if (null == configuration || null == errors || errors.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // For two violations this header reads, for example, "Found [2] errors.", followed by one
        // path and reason block per violation in set iteration order.
        sb.append("Error occurred while validating instance of [").append(configuration.getClass().getName()).append("].");
        sb.append(" Found [").append(errors.size()).append("] errors.\n");
        for (ConstraintViolation error : errors) {
            sb.append("Error found at:\n").append(error.getPropertyPath()).append("\n");
            sb.append("Reason:\n").append(error.getMessage()).append("\n");
        }
        return sb.toString();
    }
}
