package com.appdynamics.analytics.shared.rest.dto.validation;

/**
 * Thrown by {@link Reader} when an object is not valid. It is the platform's configuration fault, so callers
 * that catch the one of {@code com.appdynamics.common.util.configuration} get it too.
 */
public class ConfigurationException extends com.appdynamics.common.util.configuration.ConfigurationException {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
