/*
 * Models a conditional expression as an ordered list of when/then clauses, where only the last
 * clause may leave its when empty. Field names are gathered from every clause, and the output type
 * is taken from the first then clause. Validation runs in two phases against one
 * ConstraintValidatorContext. First come the structural checks on null when clauses and recursive
 * validation of each clause. Then, only if those pass, come the type checks that each when is
 * boolean and every then matches the first then's type.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * A Expression that represents run-time conditional logic
 *
 * Example usage:
 *  <pre>
 *      {
 *          "type": "case",
 *          "conditions": [
 *              {
 *                  "when": {
 *                    "type": "binary",
 *                    "lhs": {
 *                      "type": "term",
 *                      "term": "field-a"
 *                    },
 *                    "operator": "<",
 *                    "rhs": {
 *                      "type": "term",
 *                      "term": "field-b"
 *                    }
 *                  },
 *                  "then": {
 *                    "type": "term",
 *                    "term": "field-a"
 *                  }
 *              },
 *              {
 *                  "when": {
 *                    "type": "binary",
 *                    "lhs": {
 *                      "type": "term",
 *                      "term": "field-a"
 *                    },
 *                    "operator": ">",
 *                    "rhs": {
 *                      "type": "term",
 *                      "term": "field-b"
 *                    }
 *                  },
 *                  "then": {
 *                    "type": "term",
 *                    "term": "field-b"
 *                  }
 *              },
 *              {
 *                  "when": null, // Last condition can have null when-clause
 *                  "then": 0
 *              }
 *          ]
 *      }
 *  </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaseExpression extends Expression {
    /**
     * Property-node names used to build the paths of constraint violations.
     */
    private static final String CONDITIONS = "conditions";
    private static final String WHEN = "when";
    private static final String THEN = "then";

    /**
     * Requires at least one condition when bean validation runs. findOutputType and the then-type
     * check read conditions.get(0) and rely on this.
     */
    @Valid
    @Size(min = 1)
    private List<ConditionClause> conditions;

    public CaseExpression() {
        super("case");
    }

    @Override
    public Set<String> extractAllFieldNames() {
        Set<String> fieldNames = new HashSet<>();
        // A missing list yields an empty set rather than an error.
        if (conditions == null) {
            return fieldNames;
        }
        for (ConditionClause condition : conditions) {
            Expression when = condition.getWhen();
            // Only the last condition may have no when clause; it acts as the fallback branch.
            if (when != null) {
                fieldNames.addAll(when.extractAllFieldNames());
            }

            Expression then = condition.getThen();
            // @NotNull requires the then clause, so it is read without a null check.
            fieldNames.addAll(then.extractAllFieldNames());
        }
        return fieldNames;
    }

    @Override
    public boolean validateExpression(final Map<String, String> fieldTypeLookup,
                                      final ConstraintValidatorContext context,
                                      final String path) {
        boolean returnVal = true;

        // Null conditions are reported at once and validation stops, because every later check
        // indexes into the list.
        if (conditions == null) {
            context.buildConstraintViolationWithTemplate("Conditions must not be null.")
                    .addPropertyNode(path)
                    .addPropertyNode(CONDITIONS)
                    .addConstraintViolation().disableDefaultConstraintViolation();
            return false;
        }

        int size = conditions.size();

        // Make sure when-clause is not null except for the last condition.
        if (!checkNonNullWhenClauseExceptForLastCondition(context, path, size)) {
            returnVal = false;
        }

        // Make sure all the clauses are valid expressions
        if (!checkValidClauses(fieldTypeLookup, context, path, size)) {
            returnVal = false;
        }

        // return if there is any invalid or null expressions
        if (!returnVal) {
            // The type checks are skipped when any clause is missing or invalid. This keeps type
            // errors from being reported on top of the structural ones.
            return false;
        }

        // Make sure all the when-clauses evaluate to a boolean expression
        if (!checkWhenClausesEvaluateToBoolean(fieldTypeLookup, context, path, size)) {
            returnVal = false;
        }

        // Make sure then-clauses evaluate to a comparable output type
        if (!checkThenClausesEvaluateToSameType(fieldTypeLookup, context, path, size)) {
            returnVal = false;
        }

        return returnVal;
    }

    /**
     * Compares each then clause from the second onward with the first one's type using equals.
     * With then types integer, integer, float, only the third condition (i = 2) is flagged. If the
     * first then type is null, every later condition is flagged. A list with a single condition is
     * never flagged.
     */
    private boolean checkThenClausesEvaluateToSameType(final Map<String, String> fieldTypeLookup,
                                                       final ConstraintValidatorContext context,
                                                       final String path,
                                                       final int size) {
        boolean returnValue = true;
        String outputType = getFirstThenClauseOutputType(fieldTypeLookup);
        for (int i = 1; i < size; i++) {
            ConditionClause condition = conditions.get(i);
            Expression then = condition.getThen();
            String thenOutputType = then.findOutputType(fieldTypeLookup);
            if (outputType == null || !outputType.equals(thenOutputType)) {
                // Messages count conditions from 1, while the property node uses the 0-based
                // index.
                context.buildConstraintViolationWithTemplate(String.format("Then clause in the condition" +
                        " at [%d], evaluates to [%s] while then clauses in prior conditions evaluate to" +
                        " [%s].", i + 1, escapeMessageParameter(thenOutputType),
                        escapeMessageParameter(outputType)))
                        .addPropertyNode(path)
                        .addPropertyNode(CONDITIONS)
                        .addPropertyNode("[" + i + "]")
                        .addPropertyNode(THEN)
                        .addConstraintViolation().disableDefaultConstraintViolation();
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Escapes the same way as in BinaryExpression: backslashes are doubled first, then braces and
     * dollar signs are escaped so message interpolation leaves them literal.
     */
    private static String escapeMessageParameter(final String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("$", "\\$");
    }

    /**
     * Unlike the null-when check, this loop also covers the last condition. A null when is
     * skipped, and any other when must have an output type of exactly "boolean". A when whose type
     * is "integer" or null is flagged.
     */
    private boolean checkWhenClausesEvaluateToBoolean(final Map<String, String> fieldTypeLookup,
                                                      final ConstraintValidatorContext context,
                                                      final String path,
                                                      final int size) {
        boolean returnValue = true;
        for (int i = 0; i < size; i++) {
            ConditionClause condition = conditions.get(i);
            Expression when = condition.getWhen();
            if (when != null) {
                String whenOutputType = when.findOutputType(fieldTypeLookup);
                if (whenOutputType == null || (!whenOutputType.equals("boolean"))) {
                    context.buildConstraintViolationWithTemplate(String.format("When clause in the condition" +
                            " at [%d] is either not a valid expression " +
                            "or it is not a boolean expression.", i + 1))
                            .addPropertyNode(path)
                            .addPropertyNode(CONDITIONS)
                            .addPropertyNode("[" + i + "]")
                            .addPropertyNode(WHEN)
                            .addConstraintViolation().disableDefaultConstraintViolation();
                    returnValue = false;
                }
            }
        }
        return returnValue;
    }

    /**
     * Validates each clause recursively, adding nested violations to the same context. It keeps
     * visiting clauses after a failure so every problem is reported. The child path gets .when or
     * .then appended, with no condition index.
     */
    private boolean checkValidClauses(final Map<String, String> fieldTypeLookup,
                                      final ConstraintValidatorContext context,
                                      final String path,
                                      final int size) {
        boolean returnValue = true;
        for (int i = 0; i < size; i++) {
            ConditionClause condition = conditions.get(i);
            Expression when = condition.getWhen();
            if (when != null) {
                if (!when.validateExpression(fieldTypeLookup, context, path + "." +
                        WHEN)) {
                    returnValue = false;
                }
            }

            Expression then = condition.getThen();
            if (!then.validateExpression(fieldTypeLookup, context, path + "." +
                    THEN)) {
                returnValue = false;
            }

        }
        return returnValue;
    }

    /**
     * Loops only to size - 1, so the last condition is exempt; with three conditions, only indices
     * 0 and 1 are checked.
     */
    private boolean checkNonNullWhenClauseExceptForLastCondition(final ConstraintValidatorContext context,
                                                                 final String path,
                                                                 final int size) {
        boolean returnValue = true;
        for (int i = 0; i < size - 1; i++) {
            ConditionClause condition = conditions.get(i);
            if (condition.getWhen() == null) {
                context.buildConstraintViolationWithTemplate(String.format("When clause in the condition" +
                        " at [%d] is null. " +
                        "Only the last condition can have null when clause.", i + 1))
                        .addPropertyNode(path)
                        .addPropertyNode(CONDITIONS)
                        .addPropertyNode("[" + i + "]")
                        .addPropertyNode(WHEN)
                        .addConstraintViolation().disableDefaultConstraintViolation();
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * The case takes the type of its first then clause; validation makes sure the remaining then
     * clauses share that type.
     */
    @Override
    String findOutputType(final Map<String, String> fieldTypeLookup) {
        return getFirstThenClauseOutputType(fieldTypeLookup);
    }

    private String getFirstThenClauseOutputType(final Map<String, String> fieldTypeLookup) {
        ConditionClause firstCondition = conditions.get(0);
        Expression then = firstCondition.getThen();
        return then.findOutputType(fieldTypeLookup);

    }

    public List<ConditionClause> getConditions() {
        return conditions;
    }

    public CaseExpression setConditions(List<ConditionClause> conditions) {
        this.conditions = conditions;
        return this;
    }

    /**
     * Lombok generates the getWhen and getThen used above, setters that return this for chaining,
     * equals, hashCode, toString and a no-argument constructor.
     */
    @Data
    @Accessors(chain = true)
    @NoArgsConstructor
    public static class ConditionClause {

        /**
         * May be null only in the last condition, as checkNonNullWhenClauseExceptForLastCondition
         * checks.
         */
        @Valid
        private Expression when;

        @Valid
        @NotNull
        private Expression then;
    }
}
