/*
 * Base validator that gets the alias fields of each Grok pattern from getPatterns through
 * FieldExtractor and rejects the value at the first field whose lower-cased name is in
 * Constants.RESERVED_FIELDS. Null values pass, and any exception during extraction becomes a
 * violation carrying its message.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.log.shared.dto.LogField;
import com.appdynamics.analytics.log.shared.field.FieldExtractor;
import com.appdynamics.analytics.pipeline.xform.Constants;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public abstract class RestrictedFieldNotExtractedFromRegexValidator<A extends Annotation, T> implements ConstraintValidator<A, T> {

    @Override
    public boolean isValid(T field, ConstraintValidatorContext context) {
        try {
            if (field == null) {
                return true;
            }
            List<String> allPatterns = getPatterns(field);
            for (String pattern : allPatterns) {
                // A fresh set for each pattern, so the inner loop checks only the current
                // pattern's fields.
                Set<LogField> fields = new HashSet<>();
                FieldExtractor.addGrokPatternAliasesToExtractedFields(pattern, fields);
                for (LogField logField : fields) {
                    // The name is lower-cased before lookup, so a capture differing only in case
                    // from a lower-case reserved entry is caught too.
                    if (Constants.RESERVED_FIELDS.contains(logField.getFieldName().toLowerCase())) {
                        context.disableDefaultConstraintViolation();
                        // The reported name keeps its original case and is escaped so braces or
                        // "$" in it are not interpolated.
                        context.buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("The [%s] field can't be extracted because it is a reserved field name", logField.getFieldName()))).addConstraintViolation();
                        return false;
                    }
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

    abstract protected List<String> getPatterns(T field);

    private static String escapeMessageTemplate(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("$", "\\$");
    }
}
