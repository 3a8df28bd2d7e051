package com.appdynamics.common.util.configuration;

/**
 * A configuration that cannot be read or is invalid. It is the one that Reader of 018's dto.validation throws
 * too, so it extends that package's own.
 */
public class ConfigurationException extends com.appdynamics.analytics.shared.rest.dto.validation.ConfigurationException {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
