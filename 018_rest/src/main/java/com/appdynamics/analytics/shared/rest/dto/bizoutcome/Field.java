/*
 * Describes a mapping that copies a value from a source field to a target name, with a key flag, a
 * type and a physical name. validate applies Definition's name checks to to, checks the type
 * against a fixed set of names, and requires a type whenever from is non-empty. validateFieldType
 * is package-visible and also serves DerivedField. It escapes the caller's value before putting it
 * into a violation message template.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidateable;
import com.appdynamics.analytics.shared.rest.dto.validation.ManualValidated;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;

@Data
@Accessors(chain = true)
@ManualValidated
@JsonIgnoreProperties(ignoreUnknown = true)
public class Field implements ManualValidateable {

    private static final String MAPPED_FIELD = "mapped field";

    /**
     * Lookups are case-sensitive, so "String" or "" is reported as unsupported, while "string"
     * passes.
     */
    private static final Set<String> FIELD_TYPE_NAMES = ImmutableSet.<String>builder()
            .add("unknown")
            .add("string")
            .add("integer")
            .add("float")
            .add("boolean")
            .add("date")
            .add("array")
            .add("object")
            .build();

    @NotNull(message = "Field name from where the value is extracted must be specified.")
    @Size(min=1, message = "Field name from where the value is extracted must be specified.")
    private String from;

    private boolean key;

    @NotNull(message = "Field name where the extracted value will get stored must be specified.")
    @Size(min=1, message = "Field name where the extracted value will get stored must be specified.")
    private String to;

    private String fieldType;
    private String physicalName;

    @Override
    public boolean validate(ConstraintValidatorContext context) {
        boolean valid = true;
        if ( ! Definition.isValidName(context, to, "to", MAPPED_FIELD)) {
            valid = false;
        }
        if ( ! Definition.checkNameIsNotReserved(context, to, "to", MAPPED_FIELD)) {
            valid = false;
        }

        // A null type passes here and is then caught by the from check below, but only when from
        // is non-empty.
        if(!validateFieldType(context,fieldType)) valid = false;

        // field type must be specified if From is not empty (ie. if there's a source field whose data type can be determined from)
        if (!StringUtils.isEmpty(from) && StringUtils.isEmpty(fieldType)) {
            valid = false;
            // Turning off the default violation means only the messages built here are reported
            // for this object.
            context.buildConstraintViolationWithTemplate("Field type must be specified.").
                    addPropertyNode("fieldType").addConstraintViolation().
                    disableDefaultConstraintViolation();
        }

        return valid;
    }

    static boolean validateFieldType(ConstraintValidatorContext context, String fieldType) {

        // Null returns true with no violation. Any other value outside the set adds a message on
        // fieldType and returns false.
        if (fieldType != null && (! FIELD_TYPE_NAMES.contains(fieldType))) {
            context.buildConstraintViolationWithTemplate(
                    String.format("Unsupported field type [%s].", escapeMessageParameter(fieldType))).
                    addPropertyNode("fieldType").addConstraintViolation().
                    disableDefaultConstraintViolation();
            return false;
        }
        return true;
    }

    /**
     * Backslash is replaced first so the backslashes added for {, } and $ are not doubled again.
     * For example, ${x} becomes \$\{x\}. Without this, braces or dollar signs in the input would
     * be read as message parameters or expressions when the template is interpolated.
     */
    private static String escapeMessageParameter(String value) {
        return value.replace("\\", "\\\\")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("$", "\\$");
    }
}
