package com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintValidatorContext;

/**
 * An expression that derives a value from fields and constants. The JSON "type" names the kind:
 * term, binary or case.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = Term.class, name = "term"),
        @JsonSubTypes.Type(value = BinaryExpression.class, name = "binary"),
        @JsonSubTypes.Type(value = CaseExpression.class, name = "case")
})
public abstract class Expression {

    private final String type;

    protected Expression(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the names of all fields this expression reads
     */
    public abstract Set<String> extractAllFieldNames();

    /**
     * Adds a violation below path for every problem found.
     *
     * @param fieldTypeLookup field name to type mapping
     * @return true if the expression is valid
     */
    public abstract boolean validateExpression(Map<String, String> fieldTypeLookup,
                                               ConstraintValidatorContext context,
                                               String path);

    /**
     * @return the type this expression evaluates to, or null if it has none
     */
    abstract String findOutputType(Map<String, String> fieldTypeLookup);
}
