/*
 * Describes a field whose value is computed by an expression and stored under the name in to.
 * Annotations reject a null or empty to or fieldType and a null expression, and cascade into the
 * expression. validate adds manual checks that reuse Definition's name rules and Field's type
 * check.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.Expression;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ManualValidated
@JsonIgnoreProperties(ignoreUnknown = true)
public class DerivedField implements ManualValidateable {

    /**
     * Passed as the last argument to each Definition name check in validate.
     */
    private static final String DERIVED_FIELD = "derived field";

    @NotNull(message = "Field name where the derived value will get stored must be specified.")
    @Size(min=1, message = "Field name where the derived value will get stored must be specified.")
    private String to;

    @NotNull(message = "Derived field type must be specified.")
    @Size(min=1, message = "Derived field type must be specified.")
    private String fieldType;

    @NotNull(message = "Expression to derive the value must be specified.")
    @Valid
    private Expression expression;

    /**
     * No annotation or manual check covers this field.
     */
    private String physicalName;

    @Override
    public boolean validate(ConstraintValidatorContext context) {
        boolean valid = true;
        // The name check and the reserved-word check both run even if the first fails, so every
        // problem with to is reported together.
        if ( ! Definition.isValidName(context, to, "to", DERIVED_FIELD)) {
            valid = false;
        }
        if ( ! Definition.checkNameIsNotReserved(context, to, "to", DERIVED_FIELD)) {
            valid = false;
        }


        // validateFieldType accepts null, so a missing type is caught only by the @NotNull
        // annotation on fieldType.
        if(!Field.validateFieldType(context,fieldType)) valid = false;

        return valid;
    }

}
