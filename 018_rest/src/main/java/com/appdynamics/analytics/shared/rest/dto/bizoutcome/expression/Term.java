package com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.util.Definitions;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.NotNull;

/**
 * Represents either a constant value or a field defined prior
 * to evaluating this term.
 * Example usage:
 *  <pre>
 *      { "type": "term", "term": "field-a"}
 *  </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Term extends Expression {

    private static final String TERM = "term";

    @NotNull
    private Object term;

    public Term() {
        super("term");
    }

    @Override
    public Set<String> extractAllFieldNames() {
        if (Definitions.isConstantTerm(term)) {
            return Collections.emptySet();
        }
        return Collections.singleton(term.toString());
    }

    @Override
    public boolean validateExpression(final Map<String, String> fieldTypeLookup,
                                      final ConstraintValidatorContext context,
                                      final String path) {
        if (Definitions.isConstantTerm(term)) {
            return true;
        }

        if (fieldTypeLookup.containsKey(term.toString())) {
            return true;
        }

        context.buildConstraintViolationWithTemplate(String.format("Term [%s] is neither" +
                " constant nor a field defined in milestone.", escapeMessageParameter(term.toString())))
                .addPropertyNode(path)
                .addPropertyNode(TERM)
                .addConstraintViolation().disableDefaultConstraintViolation();
        return false;
    }


    /**
     * Algorithm:
     * <p>
     * If the term is constant, then, return the corresponding type such as string, integer, float or boolean.
     *
     * Otherwise, just return the field type from field to type mapping.
     *
     * @param fieldTypeLookup field name to type mapping
     * @return String output type.
     */
    @Override
    String findOutputType(final Map<String, String> fieldTypeLookup) {
        if (Definitions.isConstantTerm(term)) {
            return findConstantFieldType();
        } else {
            return fieldTypeLookup.get(term.toString());
        }
    }

    private static String escapeMessageParameter(final String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("$", "\\$");
    }

    private String findConstantFieldType() {
        if (term instanceof String) {
            return "string";
        }

        if (term instanceof Integer || term instanceof Long) {
            return "integer";
        }

        if (term instanceof Float|| term instanceof Double) {
            return "float";
        }

        if (term instanceof Boolean) {
            return "boolean";
        }

        return null;
    }

    public Object getTerm() {
        return term;
    }

    public Term setTerm(Object term) {
        this.term = term;
        return this;
    }
}
