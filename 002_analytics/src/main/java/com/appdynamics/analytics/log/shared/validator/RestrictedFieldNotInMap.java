/*
 * Declares a Bean Validation constraint annotation for types or fields holding a
 * Map<String,String>. Its nested validator gives FieldsNotRestrictedValidator the map's keys as
 * field names through getFieldNames. The values are never read, so only the key names are checked.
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

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = RestrictedFieldNotInMap.RestrictedFieldsNotInMapValidator.class)
public @interface RestrictedFieldNotInMap {

	String message() default "";
	Class<?>[] groups() default {};
	Class<? extends Payload>[] payload() default {};

    public static class RestrictedFieldsNotInMapValidator extends FieldsNotRestrictedValidator<RestrictedFieldNotInMap,Map<String,String>> {
        @Override
        public void initialize(final RestrictedFieldNotInMap constraintAnnotation) {
            // We do not use the constraintAnnotation for anything but each validator needs to implement this method.
        }

        @Override
        protected List<String> getFieldNames(final Map<String, String> field) {
            // Keys are copied into a fresh list that does not depend on the map. For
            // {"host":"a","level":"b"} the inherited check receives ["host","level"] in the map's
            // iteration order, and an empty map gives an empty list.
            List<String> fieldNames = new ArrayList<String>();
            for (String fieldName: field.keySet()) {
                fieldNames.add(fieldName);
            }
            return fieldNames;
        }
    }
}
