/*
 * Declares a duplicate-name constraint for a list of LogField, converting it to the field names
 * that NoDuplicateFieldsValidator checks. The nested validator shares its simple name with the one
 * in NoDuplicateFieldsInList, but as members of different annotations they are distinct types.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.log.shared.dto.LogField;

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
@Constraint(validatedBy = NoDuplicateFieldsInListOfLogField.NoDuplicateFieldsInListValidator.class)
public @interface NoDuplicateFieldsInListOfLogField {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NoDuplicateFieldsInListValidator extends NoDuplicateFieldsValidator<NoDuplicateFieldsInListOfLogField, List<LogField>> {

        @Override
        public void initialize(NoDuplicateFieldsInListOfLogField constraintAnnotation) {
        }

        @Override
        protected List<String> getFieldNames(List<LogField> logFields) {
            List<String> fieldNames = new ArrayList<>();
            for (LogField fieldName : logFields) {
                fieldNames.add(fieldName.getFieldName());
            }
            return fieldNames;
        }
    }
}
