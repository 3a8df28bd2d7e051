/*
 * Declares a duplicate-name constraint for maps of LogField, giving NoDuplicateFieldsValidator the
 * field name stored in each value rather than the map key.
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
import java.util.Map;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = NoDuplicateFieldInMapOfLogField.NoDuplicateFieldInMapOfLogFieldValidator.class)
public @interface NoDuplicateFieldInMapOfLogField {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NoDuplicateFieldInMapOfLogFieldValidator extends NoDuplicateFieldsValidator<NoDuplicateFieldInMapOfLogField, Map<String, LogField>> {

        @Override
        public void initialize(NoDuplicateFieldInMapOfLogField constraintAnnotation) {
        }

        @Override
        protected List<String> getFieldNames(Map<String, LogField> fieldMap) {
            List<String> fieldNames = new ArrayList<>();
            for (Map.Entry<String, LogField> entry : fieldMap.entrySet()) {
                fieldNames.add(entry.getValue().getFieldName());
            }
            return fieldNames;
        }
    }
}
