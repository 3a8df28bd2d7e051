/*
 * Lists the supported arithmetic and comparison operators, each paired with its JSON symbol.
 * Jackson writes an operator as its symbol through toValue and reads it back through fromValue,
 * which uses a symbol-to-constant map built once in the static block.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.collect.ImmutableMap;

import java.util.EnumSet;
import java.util.Map;

/**
 * Valid operators supported by Biz Expression
 */
public enum Operator {

    // Arithmetic Operators

    PLUS("+"),
    MINUS("-"),

    //Comparison Operators

    LESS_THAN("<"),
    LESS_THAN_EQUALS("<="),
    EQUALS( "=="),
    GREATER_THAN(">"),
    GREATER_THAN_EQUALS(">=");

    /**
     * Guava's map builder rejects duplicate keys, so every symbol must be distinct.
     */
    private static final Map<String, Operator> OPERATOR_LOOKUP;

    private static final EnumSet<Operator> ARITHMETIC_OPERATORS =
            EnumSet.of(PLUS, MINUS);

    private static final EnumSet<Operator> COMPARISON_OPERATORS =
            EnumSet.of(LESS_THAN, LESS_THAN_EQUALS, EQUALS, GREATER_THAN, GREATER_THAN_EQUALS);

    private final String value;

    static {
        ImmutableMap.Builder<String, Operator> mapBuilder = ImmutableMap.builder();
        for (Operator operator : Operator.values()) {
            mapBuilder.put(operator.toValue(), operator);
        }
        OPERATOR_LOOKUP = mapBuilder.build();
    }

    Operator(String operator) {
        this.value = operator;
    }

    @JsonValue
    public String toValue() {
        return value;
    }

    /**
     * Returns the symbol, so formatted messages show + rather than PLUS.
     */
    @Override
    public String toString() {
        return toValue();
    }

    /**
     *
     * @param value operator string
     * @return Operator or null if there is no matching operator string for the value specified
     */
    @JsonCreator
    public static Operator fromValue(String value) {
        // Returns null for an unknown symbol instead of throwing; the @NotNull on
        // BinaryExpression.operator then reports it.
        return OPERATOR_LOOKUP.get(value);
    }

    /**
     * A null operator is not contained in either set, so both checks return false for it.
     */
    public static boolean isArithmeticOperator(Operator operator) {
        return ARITHMETIC_OPERATORS.contains(operator);
    }

    public static boolean isComparisonOperator(Operator operator) {
        return COMPARISON_OPERATORS.contains(operator);
    }
}
