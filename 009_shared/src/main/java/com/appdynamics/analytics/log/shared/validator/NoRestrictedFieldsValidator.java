/*
 * Generic base for constraint validators that reject values containing a reserved field name.
 * Subclasses extract the names; isValid lowercases each one and checks it against the reserved
 * set, stops at the first match, and reports either that name or any thrown exception as the
 * single violation.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.pipeline.xform.Constants;

import java.lang.annotation.Annotation;
import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public abstract class NoRestrictedFieldsValidator<A extends Annotation, T> implements ConstraintValidator<A, T>
{

    @Override
    public boolean isValid(T field, ConstraintValidatorContext context)
    {
        if (field == null) {
            return true;
        }
        try {
            final List<String> fieldNames = getFieldNames(field);
            for (String fieldName : fieldNames) {
                // Only the first reserved name is reported, and it appears in its original case
                // even though it was matched in lowercase.
                if (Constants.RESERVED_FIELDS.contains(fieldName.toLowerCase())) {
                    context.disableDefaultConstraintViolation();
                    context
                        .buildConstraintViolationWithTemplate(escapeTemplate(String.format(
                            "The configuration cannot contain [%s] which is a reserved keyword.",
                            fieldName)))
                        .addConstraintViolation();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            context.disableDefaultConstraintViolation();
            context
                .buildConstraintViolationWithTemplate(escapeTemplate(e.getMessage()))
                .addConstraintViolation();
            return false;
        }
    }

    protected abstract List<String> getFieldNames(T field);

    private static String escapeTemplate(String text)
    {
        if (text == null) {
            return null;
        }
        // Escaping stops braces, dollar signs and backslashes in user-supplied names from being
        // read as template expressions.
        return text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("$", "\\$");
    }

}
