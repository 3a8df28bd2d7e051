/*
 * Declares a Bean Validation constraint annotation for types or fields whose value is a
 * List<String> of field names. Its nested validator passes the list straight to
 * FieldsNotRestrictedValidator through getFieldNames, so the inherited check runs on the names
 * exactly as given.
 */
package com.appdynamics.analytics.log.shared.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = RestrictedFieldNotInList.RestrictedFieldsNotInListValidator.class)
public @interface RestrictedFieldNotInList {

	String message() default "";
	Class<?>[] groups() default {};
	Class<? extends Payload>[] payload() default {};

	public static class RestrictedFieldsNotInListValidator extends FieldsNotRestrictedValidator<RestrictedFieldNotInList,List<String>> {
		@Override
		public void initialize(final RestrictedFieldNotInList constraintAnnotation) {
			// We do not use the constraintAnnotation for anything but each validator needs to implement this method.
		}

        @Override
        protected List<String> getFieldNames(final List<String> fieldNames) {
            // The caller's own list is returned, not a copy, so duplicates, order and a null list
            // all reach the inherited check unchanged.
            return fieldNames;
        }

	}
}
