/*
 * Base validator that turns a value into field names through getFieldNames and rejects it at the
 * first name whose lower-cased form is in Constants.RESERVED_FIELDS; null values pass without
 * calling getFieldNames.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.pipeline.xform.Constants;

import java.lang.annotation.Annotation;
import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public abstract class FieldsNotRestrictedValidator<A extends Annotation, T> implements ConstraintValidator<A, T> {

    @Override
    public boolean isValid(T field, ConstraintValidatorContext context) {
        if (field == null) {
            return true;
        }
        List<String> fieldNames = getFieldNames(field);
        for (String fieldName : fieldNames) {
            // The name is lower-cased before lookup, so "Message" and "message" are treated alike.
            if (Constants.RESERVED_FIELDS.contains(fieldName.toLowerCase())) {
                context.disableDefaultConstraintViolation();
                // Escaping keeps braces or dollar signs in a user's field name from being
                // interpreted by message interpolation.
                context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("The configuration cannot contain [%s] which is a reserved keyword.", fieldName))).addConstraintViolation();
                return false;
            }
        }
        return true;
    }

    /**
     * Subclasses return the names to check; the list must be non-null because it is iterated
     * directly.
     */
    abstract protected List<String> getFieldNames(T field);

    private static String escapeMessageTemplate(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("$", "\\$");
    }
}
