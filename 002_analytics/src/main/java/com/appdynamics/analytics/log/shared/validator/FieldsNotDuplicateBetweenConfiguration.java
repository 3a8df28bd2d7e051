/*
 * Rejects a log source configuration when the same field name, compared without case, is produced
 * more than once across its parts. The file configuration, used only for file collection, and then
 * each extraction configuration fill a scratch set through FieldExtractor. After each part,
 * getDuplicateFieldsInConfiguration merges that set into a running name set and clears it. All
 * repeats go into one violation, and any exception becomes a violation carrying its message.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.log.shared.dto.AutoRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.GrokFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.KeyValueExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogCollectionType;
import com.appdynamics.analytics.log.shared.dto.LogField;
import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.ManualRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.field.FieldExtractor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = FieldsNotDuplicateBetweenConfiguration.FieldsNotDuplicateBetweenConfigurationValidator.class)
public @interface FieldsNotDuplicateBetweenConfiguration {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class FieldsNotDuplicateBetweenConfigurationValidator implements ConstraintValidator<FieldsNotDuplicateBetweenConfiguration, LogSourceConfigurationDTO> {

        @Override
        public void initialize(FieldsNotDuplicateBetweenConfiguration constraintAnnotation) {
        }

        @Override
        public boolean isValid(LogSourceConfigurationDTO logSourceConfiguration, ConstraintValidatorContext context) {
            try {
                if (logSourceConfiguration == null) {
                    return true;
                }
                // Case-insensitive ordering makes "Host" and "host" the same entry, so the second
                // one counts as a duplicate.
                Set<String> allFields = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                Set<LogField> configFields = new HashSet<>();
                List<String> duplicateFields = new ArrayList<>();
                LogCollectionType collectionType = logSourceConfiguration.getCollectionType();
                // Only file-based collection contributes fields from the file configuration; for
                // other types the check starts with the extraction configurations.
                if (collectionType == LogCollectionType.FILE) {
                    FieldExtractor.addFieldsFromFileConfig(logSourceConfiguration.getFileConfigurationDTO(), configFields);
                    getDuplicateFieldsInConfiguration(allFields, configFields, duplicateFields);
                }
                if (logSourceConfiguration.getExtractionConfigurations() != null) {
                    for (FieldExtractionConfiguration config : logSourceConfiguration.getExtractionConfigurations()) {
                        // Each cast assumes the config type matches the concrete class; a mismatch
                        // throws and is reported by the outer catch.
                        switch (config.getFieldConfigType()) {
                            case GROK:
                                FieldExtractor.addFieldsFromGrokConfig((GrokFieldExtractionConfiguration) config, configFields);
                                break;
                            case KEYVALUE:
                                FieldExtractor.addFieldsFromKeyValueConfig((KeyValueExtractionConfiguration) config, configFields);
                                break;
                            case AUTOREGEX:
                                FieldExtractor.addFieldsFromAutoRegexConfig((AutoRegexFieldExtractionConfiguration) config, configFields);
                                break;
                            case MANUALREGEX:
                                FieldExtractor.addFieldsFromManualRegexConfig((ManualRegexFieldExtractionConfiguration) config, configFields);
                                break;
                            // Other types add nothing, so the following merge sees an empty set
                            // and changes nothing.
                            default:
                                break;
                        }
                        // allFields already holds the names of every earlier part, so "status"
                        // from this part after "Status" from the file configuration is recorded as
                        // a duplicate.
                        getDuplicateFieldsInConfiguration(allFields, configFields, duplicateFields);
                    }
                }
                if (duplicateFields.isEmpty()) {
                    return true;
                }
                context.disableDefaultConstraintViolation();
                // The list prints as e.g. "[status, host]" and is escaped so braces or dollar
                // signs in a field name are not read as message parameters or expressions.
                context
                        .buildConstraintViolationWithTemplate(escapeMessageTemplate(String.format("Attempt has been made to add duplicate fields %s", duplicateFields)))
                        .addConstraintViolation();
                return false;
            } catch (Exception e) {
                context.disableDefaultConstraintViolation();
                context
                        .buildConstraintViolationWithTemplate(escapeMessageTemplate(e.getMessage()))
                        .addConstraintViolation();
                return false;
            }
        }

        /**
         * Adds each name to allFields, recording any name already present, then empties
         * configFields for the next part; a name seen three times is listed twice.
         */
        private void getDuplicateFieldsInConfiguration(Set<String> allFields, Set<LogField> configFields, List<String> duplicateFields) {
            for (LogField configField : configFields) {
                if (! allFields.add(configField.getFieldName())) {
                    duplicateFields.add(configField.getFieldName());
                }
            }
            configFields.clear();
        }

        /**
         * Backslashes are escaped first so the ones added for "{", "}" and "$" are not doubled;
         * e.g. "a{b}" becomes "a\{b\}", shown literally by interpolation. Null passes through.
         */
        private static String escapeMessageTemplate(String text) {
            if (text == null) {
                return null;
            }
            return text.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("$", "\\$");
        }
    }
}
