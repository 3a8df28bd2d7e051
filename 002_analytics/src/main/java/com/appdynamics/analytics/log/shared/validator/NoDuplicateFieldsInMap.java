/*
 * Declares a duplicate-name constraint for a map of strings, giving NoDuplicateFieldsValidator the
 * map's keys and ignoring its values.
 */
package com.appdynamics.analytics.log.shared.validator;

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
@Constraint(validatedBy = NoDuplicateFieldsInMap.NoDuplicateFieldsInMapValidator.class)
public @interface NoDuplicateFieldsInMap {
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NoDuplicateFieldsInMapValidator extends NoDuplicateFieldsValidator<NoDuplicateFieldsInMap, Map<String, String>> {

        @Override
        public void initialize(NoDuplicateFieldsInMap constraintAnnotation) {
        }


        @Override
        protected List<String> getFieldNames(Map<String, String> fieldMap) {
            List<String> fieldNames = new ArrayList<>();
            for (String fieldName : fieldMap.keySet()) {
                fieldNames.add(fieldName);
            }
            return fieldNames;
        }
    }
}
