package com.appdynamics.common.util.configuration;

import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.google.common.reflect.TypeToken;

/**
 * Reads raw configuration (maps and lists as parsed from YAML or JSON) into typed, validated objects.
 */
public final class CommonReader {

    private CommonReader() {
    }

    public static <T> void validate(T config) {
        Reader.validate(config);
    }

    public static <T> T readFrom(Class<T> type, Object raw) {
        return readFrom(TypeToken.of(type), raw);
    }

    /**
     * A null raw value gives null. An unreadable or invalid one throws ConfigurationException.
     */
    public static <T> T readFrom(TypeToken<T> type, Object raw) {
        T config;
        try {
            config = Reader.DEFAULT_JSON_MAPPER.convertValue(raw, Reader.DEFAULT_JSON_MAPPER.constructType(type.getType()));
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException("Configuration of type [" + type + "] could not be read: " + e.getMessage(), e);
        }
        validate(config);
        return config;
    }
}
