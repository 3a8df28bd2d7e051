/*
 * Base validator that compiles each pattern from getFieldNames with Grok and rejects the value if
 * any alias appears twice, compared without case, across all the patterns. A pattern that fails to
 * compile is reported with the exception's message. Each instance builds its own Grok through
 * GrokLoaderFactory when it is constructed.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.grok.GrokLoaderFactory;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.appdynamics.common.util.grok.Grok;
import com.appdynamics.common.util.regex.RegexPattern;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public abstract class NoDuplicateFieldsExtractedFromRegexValidator<A extends Annotation, T> implements ConstraintValidator<A, T> {

    /**
     * Created once per validator instance, so the Grok made here is reused for every isValid call
     * on that instance.
     */
    GrokLoaderFactory grokUtilFactory = new GrokLoaderFactory();
    Grok grok = grokUtilFactory.makeGrok();
    @Override
    public boolean isValid(T field, ConstraintValidatorContext context) {
        try {
            if (field == null) {
                return true;
            }
            List<String> fieldNames = getFieldNames(field);
            // Shared across all patterns, so an alias defined in one pattern and again in a later
            // one is a duplicate too.
            Set<String> fields = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            List<String> duplicateFields = new ArrayList<>();
            for (String fieldName : fieldNames) {
                try {
                    RegexPattern regexPattern = grok.compile(fieldName);
                    for (String alias : regexPattern.getAliases()) {
                        if (!fields.add(alias)) {
                            duplicateFields.add(alias);
                        }
                    }
                } catch (ConfigurationException e) {
                    context.disableDefaultConstraintViolation();
                    context.buildConstraintViolationWithTemplate(escapeMessageTemplate(e.getMessage())).addConstraintViolation();
                    return false;
                }
                // Checked after each pattern, so validation stops at the first pattern that
                // introduces a repeat and later patterns are never compiled; the message lists the
                // repeats so far, e.g. "[host]".
                if (!duplicateFields.isEmpty()) {
                    context.disableDefaultConstraintViolation();
                    context
                            .buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("Duplicate fields [%s] defined in the pattern", duplicateFields)))
                            .addConstraintViolation();
                    return false;
                }
            }
            return true;
        }  catch (Exception e) {
            context.disableDefaultConstraintViolation();
            context
                    .buildConstraintViolationWithTemplate(escapeMessageTemplate(e.getMessage()))
                    .addConstraintViolation();
            return false;
        }
    }

    abstract protected List<String> getFieldNames(T field);

    private static String escapeMessageTemplate(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("$", "\\$");
    }
}
