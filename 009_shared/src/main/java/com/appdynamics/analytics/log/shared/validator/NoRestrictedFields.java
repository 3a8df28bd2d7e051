/*
 * Bean-validation constraint that rejects a field configuration naming any reserved field. The
 * nested validator only passes the configuration's field names to the generic base, which looks
 * each one up in lowercase against the reserved set and builds the message.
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
@Constraint(validatedBy = NoRestrictedFields.NoRestrictedFieldValidator.class)
public @interface NoRestrictedFields
{
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class NoRestrictedFieldValidator extends NoRestrictedFieldsValidator<NoRestrictedFields, FieldConfiguration>
    {
        @Override
        public void initialize(NoRestrictedFields constraintAnnotation) {}

        @Override
        protected List<String> getFieldNames(FieldConfiguration config)
        {
            // The base lowercases each name before the lookup, so the case of the names returned
            // here does not affect the result.
            return config.getFieldNames();
        }
    }
}
