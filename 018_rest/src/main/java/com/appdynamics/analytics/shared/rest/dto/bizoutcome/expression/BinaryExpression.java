/*
 * Models a two-operand node of an expression tree that joins an lhs and an rhs sub-expression with
 * an Operator. Field names and output types come recursively from both children, and
 * Operators.findResultTypeFor derives the combined type. Validation first checks both children
 * under paths ending in .lhs and .rhs. Only when both pass does it check that the operator accepts
 * that pair of types.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.util.Operators;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * A Expression that represents arithmetic or relational comparison
 * of sub expressions.
 *
 * Example usage:
 *  <pre>
 *      {"type": "binary", "lhs": {"type": "term", "term": "field-a"},
 *      "operator": "+",
 *      "rhs": {"type": "term", "term": "field-b"}
 *      }
 *  </pre>
 *  The above expression represents the condition field-a + field-b
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BinaryExpression extends Expression {

    private static final String LHS = "lhs";
    private static final String RHS = "rhs";
    private static final String OPERATOR = "operator";

    @Valid
    @NotNull
    private Expression lhs;

    /**
     * Jackson turns an unrecognised operator string into null through Operator.fromValue, so this
     * constraint is what reports an unknown operator.
     */
    @NotNull(message = "Valid operator must be specified.")
    private Operator operator;

    @Valid
    @NotNull
    private Expression rhs;

    public BinaryExpression() {
        super("binary");
    }

    @Override
    public Set<String> extractAllFieldNames() {
        // The set merges duplicates, so a field used on both sides, as in field-a + field-a,
        // appears only once.
        Set<String> allFieldNames = new HashSet<>();
        allFieldNames.addAll(lhs.extractAllFieldNames());
        allFieldNames.addAll(rhs.extractAllFieldNames());
        return allFieldNames;
    }

    @Override
    String findOutputType(final Map<String, String> fieldTypeLookup) {
        String lhsType = lhs.findOutputType(fieldTypeLookup);
        String rhsType = rhs.findOutputType(fieldTypeLookup);
        // validateExpression treats a null result as an operator that cannot combine these two
        // types.
        return Operators.findResultTypeFor(lhsType, operator, rhsType);
    }

    @Override
    public boolean validateExpression(final Map<String, String> fieldTypeLookup,
                                               final ConstraintValidatorContext context,
                                               final String path) {
        boolean retVal = true;

        // Both sides are validated before their results are combined, so violations from the lhs
        // and the rhs are all reported in one pass.
        boolean validLhs = lhs.validateExpression(fieldTypeLookup, context, path + "." +
                LHS);
        boolean validRhs = rhs.validateExpression(fieldTypeLookup, context, path + "." +
                RHS);

        if (!validLhs || !validRhs) {
            retVal = false;
        }

        // If sub expressions are fine, we must confirm that the types are compatible with
        // operator
        if (retVal) {
            // The operator is checked against the types only after both children pass, so a broken
            // child does not also produce an operator error.
            String expressionOutputType = findOutputType(fieldTypeLookup);
            if (expressionOutputType == null) {
                String lhsFieldType = lhs.findOutputType(fieldTypeLookup);
                String rhsFieldType = rhs.findOutputType(fieldTypeLookup);
                // The operator prints as its symbol through Operator.toString. Field types are
                // escaped so characters such as { or $ are not interpolated. The violation is
                // attached at path.operator and replaces the default message.
                context.buildConstraintViolationWithTemplate(String.format("Cannot apply operator " +
                                "[%s] to fields of type [%s] and [%s].", operator,
                                escapeMessageParameter(lhsFieldType), escapeMessageParameter(rhsFieldType)))
                        .addPropertyNode(path)
                        .addPropertyNode(OPERATOR)
                        .addConstraintViolation().disableDefaultConstraintViolation();
                retVal = false;
            }
        }
        return retVal;
    }

    private static String escapeMessageParameter(final String value) {
        // A null type stays null, and String.format prints it as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example, a{b becomes a\{b.
        return value.replace("\\", "\\\\")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("$", "\\$");
    }

    public Expression getLhs() {
        return lhs;
    }

    public Operator getOperator() {
        return operator;
    }

    public Expression getRhs() {
        return rhs;
    }

    public BinaryExpression setLhs(final Expression lhs) {
        this.lhs = lhs;
        return this;
    }

    public BinaryExpression setOperator(final Operator operator) {
        this.operator = operator;
        return this;
    }

    public BinaryExpression setRhs(final Expression rhs) {
        this.rhs = rhs;
        return this;
    }
}
