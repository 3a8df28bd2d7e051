/*
 * Declares a duplicate-name constraint for a list of extraction configurations, collecting only
 * the field names of manual-regex and auto-regex entries and passing them to
 * NoDuplicateFieldsValidator.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.log.shared.dto.AutoRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogField;
import com.appdynamics.analytics.log.shared.dto.ManualRegexFieldExtractionConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = NoDuplicateFieldInRegex.NoDuplicateFieldInRegexValidator.class)
public @interface NoDuplicateFieldInRegex {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NoDuplicateFieldInRegexValidator extends NoDuplicateFieldsValidator<NoDuplicateFieldInRegex, List<FieldExtractionConfiguration>> {

        @Override
        public void initialize(NoDuplicateFieldInRegex constraintAnnotation) {
        }

        @Override
        protected List<String> getFieldNames(List<FieldExtractionConfiguration> fields) {
            List<String> fieldNames = new ArrayList<>();
            if (fields == null) {
                return fieldNames;
            }
            // The loop variable holds a whole configuration; configurations of any other class
            // contribute no names.
            for (FieldExtractionConfiguration fieldName : fields) {
                if (fieldName instanceof ManualRegexFieldExtractionConfiguration) {
                    // A manual-regex entry names one field and an auto-regex entry may name
                    // several; a manual "host" plus an auto entry with "host" and "port" gives
                    // ["host", "host", "port"] to the base validator.
                    fieldNames.add(((ManualRegexFieldExtractionConfiguration)fieldName).getField().getFieldName());
                } else if (fieldName instanceof AutoRegexFieldExtractionConfiguration) {
                    for (LogField field : ((AutoRegexFieldExtractionConfiguration)fieldName).getFields()) {
                        fieldNames.add(field.getFieldName());
                    }
                }
            }
            return fieldNames;
        }
    }
}
