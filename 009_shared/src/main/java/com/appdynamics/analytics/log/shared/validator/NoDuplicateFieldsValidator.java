/*
 * Generic base for constraint validators that reject values whose field names repeat. Subclasses
 * only extract the names; isValid collects the duplicates without regard to case and turns either
 * the result or any exception thrown on the way into one custom violation. Messages are escaped
 * before use as templates so that text from names or exceptions shows literally.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.common.util.configuration.ConfigurationException;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public abstract class NoDuplicateFieldsValidator<A extends Annotation, T> implements ConstraintValidator<A, T>
{
    @Override
    public boolean isValid(T field, ConstraintValidatorContext context)
    {
        try {
            // A null value counts as valid, so requiring a value is left to other constraints.
            if (field == null) {
                return true;
            }
            try {
                final List<String> fieldNames = getFieldNames(field);
                final List<String> duplicateFields = getDuplicateFields(fieldNames);
                if (duplicateFields.isEmpty()) {
                    return true;
                } else {
                    context.disableDefaultConstraintViolation();
                    context
                        .buildConstraintViolationWithTemplate(escapeTemplate(String.format("Attempt has been made to add duplicate keys %s", duplicateFields)))
                        .addConstraintViolation();
                    return false;
                }
            } catch (ConfigurationException e) {
                context.disableDefaultConstraintViolation();
                context
                    .buildConstraintViolationWithTemplate(escapeTemplate(e.getMessage()))
                    .addConstraintViolation();
                return false;
            }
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
        // Backslashes are escaped first so that the backslashes added later for braces and dollar
        // signs are not doubled; for example, "a{b}" becomes "a\{b\}".
        return text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("$", "\\$");
    }

    /**
     * @param fieldNames list of field names
     * @return list of duplicate field names
     */
    private List<String> getDuplicateFields(List<String> fieldNames)
    {
        final List<String> duplicateFields = new ArrayList<>();
        // The case-insensitive TreeSet makes "Host" and "host" collide; each later repeat is
        // added, so three copies of one name give two entries.
        final Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String fieldName : fieldNames) {
            if (!set.add(fieldName)) {
                duplicateFields.add(fieldName);
            }
        }
        return duplicateFields;
    }

}
