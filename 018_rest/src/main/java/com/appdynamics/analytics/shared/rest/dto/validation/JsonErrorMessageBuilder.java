package com.appdynamics.analytics.shared.rest.dto.validation;

import java.util.Set;

import javax.validation.ConstraintViolation;

import org.apache.commons.lang3.StringEscapeUtils;

public class JsonErrorMessageBuilder<T> implements ErrorMessageBuilder<T> {
    /**
     * Builds the errors from the errors set and returns a json-ified error messages
     */
    @Override
    public String buildErrorMessage(T configuration, Set<ConstraintViolation<T>> errors) {
        // Returns an empty string, not "[]", when there is nothing to report.
        if (null == configuration || null == errors || errors.isEmpty()) {
            return "";
        }
        //{"location": "$.query", "errorMessage": "must not be null"}, {"location": "$.query.select", "errorMessage": "must not be empty"}

        StringBuilder sb = new StringBuilder();
        sb.append("[");
        boolean firstIteration = true;
        for (ConstraintViolation error : errors) {
            // A separator goes before every entry but the first, so there is no trailing comma.
            // Entry order follows the set's iteration order.
            if (!firstIteration) {
                sb.append(",\n");
            }
            sb.append("{\"location\": \"").append(error.getPropertyPath()).append("\", ");
            // Only the message goes through escapeJson. The path is appended as its toString.
            sb.append("\"errorMessage\": \"").append(StringEscapeUtils.escapeJson(error.getMessage())).append("\"}");
            firstIteration = false;
        }
        sb.append("]");

        return sb.toString();
    }
}
