package com.appdynamics.analytics.shared.rest.dto.validation;

/**
 * Thrown by {@link Reader} when an object is not valid; the agent's code catches it as the
 * {@link com.appdynamics.common.util.configuration.ConfigurationException} it extends.
 */
public class ConfigurationException extends com.appdynamics.common.util.configuration.ConfigurationException {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
