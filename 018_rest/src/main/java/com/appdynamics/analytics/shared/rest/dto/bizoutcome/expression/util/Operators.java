package com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.util;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.Operator;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public abstract class Operators {
    private Operators() {}

    private static final Set<String> NUMERICAL_TYPES = ImmutableSet.of("integer", "float");

    // Note that the order of operands doesn't matter as long as the operator is commutative
    public static String findResultTypeFor(String fieldType1, Operator operator, String fieldType2) {
        // Mixed numeric operands widen, e.g. integer with float gives float. Any other mismatch
        // gives null, and so does the overall result.
        String operandType = findWiderType(fieldType1, fieldType2);
        if (operandType == null) return null;

        return findResultTypeFor(operandType, operator);
    }

    // Returns either the type common to both fields or the float type. If neither
    // of them apply, they are not interoperable, so null is returned.
    private static String findWiderType(String fieldType1, String fieldType2) {
        // A null fieldType1 throws NullPointerException here.
        if (fieldType1.equals(fieldType2)) return fieldType1;

        if (NUMERICAL_TYPES.contains(fieldType1) && NUMERICAL_TYPES.contains(fieldType2)) return "float";

        return null;
    }

    private static String findResultTypeFor(String operandType, Operator operator) {
        // Comparisons always yield boolean once the operand types are compatible, even for
        // non-numeric types.
        if (Operator.isComparisonOperator(operator)) return "boolean";

        if (Operator.isArithmeticOperator(operator)) {
            // Date minus date yields an integer. Other arithmetic on dates falls through to null.
            if (operandType.equals("date") && operator == Operator.MINUS) return "integer";
            if (NUMERICAL_TYPES.contains(operandType)) return operandType;
        }

        return null;
    }
}
