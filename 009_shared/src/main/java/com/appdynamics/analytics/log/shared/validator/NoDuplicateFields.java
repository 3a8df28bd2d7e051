/*
 * Bean-validation constraint that rejects a field configuration whose field names repeat, ignoring
 * case. The nested validator only supplies the names, and the generic base does the duplicate
 * check, the null handling and the error messages.
 */
package com.appdynamics.analytics.log.shared.validator;

import com.appdynamics.analytics.log.shared.dto.FieldConfiguration;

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
@Constraint(validatedBy = NoDuplicateFields.NoDuplicateFieldsInListValidator.class)
public @interface NoDuplicateFields
{
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NoDuplicateFieldsInListValidator extends NoDuplicateFieldsValidator<NoDuplicateFields, FieldConfiguration>
    {
        @Override
        public void initialize(NoDuplicateFields constraintAnnotation) {}

        @Override
        protected List<String> getFieldNames(FieldConfiguration fieldConfig)
        {
            // The base iterates over the list returned here, and any exception thrown while
            // getting it becomes a violation that carries the exception's message.
            return fieldConfig.getFieldNames();
        }
    }
}
