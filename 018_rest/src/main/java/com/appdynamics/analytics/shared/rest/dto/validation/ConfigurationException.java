package com.appdynamics.analytics.shared.rest.dto.validation;

/**
 * Thrown by {@link Reader} when an object is not valid.
 */
public class ConfigurationException extends RuntimeException {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
