package com.appdynamics.analytics.shared.rest.dto.validation;

import java.util.Set;

import javax.validation.ConstraintViolation;

/**
 * This interface specifies the contract to build the error message string to be returned as part of the ConfigurationException
 */
public interface ErrorMessageBuilder<T> {
    /**
     * Reader calls this only with a non-empty violation set. The result becomes the
     * ConfigurationException message.
     */
    abstract String buildErrorMessage(T configuration, Set<ConstraintViolation<T>> errors);
}
