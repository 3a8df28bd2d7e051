package com.appdynamics.analytics.shared.rest.dto.validation;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for reading Java objects.
 *
 */

public class Reader {

    private static final Logger log = LoggerFactory.getLogger(Reader.class);

    /**
     * Shared mapper with Joda and Guava types registered.
     */
    public static final ObjectMapper DEFAULT_JSON_MAPPER = newObjectMapper(new ObjectMapper());

    /**
     * The same for YAML.
     */
    public static final ObjectMapper DEFAULT_YAML_MAPPER = newObjectMapper(new ObjectMapper(new YAMLFactory()));

    private static ObjectMapper newObjectMapper(ObjectMapper objectMapper) {
        objectMapper.registerModule(new JodaModule());
        objectMapper.registerModule(new GuavaModule());
        return objectMapper;
    }

    private static final ErrorMessageBuilder<Object> DEFAULT_ERROR_MESSAGE_BUILDER = new SimpleErrorMessageBuilder<>();

    // disallow instantiation
    private Reader() {
    }

    /**
     * Validates an object using the default {@link ErrorMessageBuilder}
     * @param <T> The type parameter of the object being validated
     * @param config The object being validated
     * @throws ConfigurationException if the configuration is invalid
     */
    public static <T> void validate(T config) {
        // The inner call infers T as Object, so one shared builder serves every type.
        validate(config, DEFAULT_ERROR_MESSAGE_BUILDER);
    }

    /**
     * Validates an object using a custom implementation of {@link ErrorMessageBuilder}
     * @param <T> The type parameter of the object being validated
     * @param config The object being validated
     * @param customErrorMessageBuilder A custom implementation of {@link ErrorMessageBuilder}
     * @throws ConfigurationException if the configuration is invalid
     */
    public static <T> void validate(T config, ErrorMessageBuilder<T> customErrorMessageBuilder) {
        Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

        // A null configuration counts as valid, and nothing is thrown.
        if (config == null) {
            return;
        }

        Set<ConstraintViolation<T>> errors;
        // Runtime exceptions raised while validating are rethrown as ConfigurationException, so
        // callers handle a single exception type.
        try {
            errors = validator.validate(config);
        } catch (RuntimeException e) {
            throw new ConfigurationException(e.getMessage(), e);
        }

        // The builder gets only a non-empty set here, so its empty-string branch is never reached
        // from this method.
        if (!errors.isEmpty()) {
            String errorMessage = customErrorMessageBuilder.buildErrorMessage(config, errors);
            throw new ConfigurationException(errorMessage);
        }
    }
}
