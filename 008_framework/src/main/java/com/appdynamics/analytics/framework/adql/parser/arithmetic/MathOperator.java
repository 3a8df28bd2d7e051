/*
 * Defines the five ADQL arithmetic operators as enum constants, each with its symbol, the operand
 * types it accepts and its long and double evaluation. isValidForTypes tells whether an operand
 * pair is accepted, and getFieldType gives the result type for a pair without checking validity
 * itself. Division is the only operator forced to a float result. The others stay integer when
 * both operands are integers and become datetime when either operand is datetime.
 */
package com.appdynamics.analytics.framework.adql.parser.arithmetic;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

/**
 * Possible math operations with methods to apply them.
 */
public enum MathOperator {

    MODULO("%") {
        @Override
        public Set<EventFieldType> allowedTypes() {
            // Accepting only NUMBER_INT means any float operand fails isValidForTypes for modulo.
            return INTEGER_TYPE_SET;
        }

        @Override
        public long applyLong(long left, long right) {
            throwOnDivisionByZero(right);
            // Java's remainder takes the sign of the left operand, for example -7 % 3 gives -1 and
            // 7 % -3 gives 1.
            return left % right;
        }

        /** Calling this method generates a runtime exception */
        @Override
        public double applyDouble(double left, double right) {
            throw makeFloatTypesException();
        }

        private ADQLArithmeticException makeFloatTypesException() {
            return new ADQLArithmeticException("Cannot perform modulo on float types");
        }

    }, MULTIPLICATION("*") {
        @Override
        protected Set<EventFieldType> allowedTypes() {
            return EventFieldType.NUMERIC_EVENT_FIELD_TYPES;
        }

        /** Warning: Product could overflow */
        @Override
        public long applyLong(long left, long right) {
            return left * right;
        }

        /** Warning: Product might not be representable */
        @Override
        public double applyDouble(double left, double right) {
            return left * right;
        }

    }, DIVISION("/") {
        @Override
        protected Set<EventFieldType> allowedTypes() {
            return EventFieldType.NUMERIC_EVENT_FIELD_TYPES;
        }

        @Override
        public long applyLong(long left, long right) {
            throwOnDivisionByZero(right);
            return left / right;
        }

        @Override
        public double applyDouble(double left, double right) {
            // Double division does not throw on zero, unlike the long path above: 1.0 / 0.0 gives
            // Infinity and 0.0 / 0.0 gives NaN.
            return left / right;
        }

    }, ADDITION("+") {
        @Override
        public Set<EventFieldType> allowedTypes() {
            return EventFieldType.NUMERIC_AND_DATETIME_EVENT_FIELD_TYPES;
        }

        @Override
        public boolean isValidForTypes(EventFieldType left, EventFieldType right) {
            // Datetime with int is allowed, but datetime with float is rejected even though both
            // types are in the allowed set; for example (DATETIME, NUMBER_FLOAT) fails the second
            // test.
            return super.isValidForTypes(left, right) && notCombiningDatetimeAndFloat(left, right);
        }

        @Override
        public long applyLong(long left, long right) {
            return left + right;
        }

        @Override
        public double applyDouble(double left, double right) {
            return left + right;
        }

    }, SUBTRACTION("-") {
        @Override
        public Set<EventFieldType> allowedTypes() {
            return EventFieldType.NUMERIC_AND_DATETIME_EVENT_FIELD_TYPES;
        }

        @Override
        public boolean isValidForTypes(EventFieldType left, EventFieldType right) {
            return super.isValidForTypes(left, right) && notCombiningDatetimeAndFloat(left, right);
        }

        @Override
        public long applyLong(long left, long right) {
            return left - right;
        }

        /** Warning: difference might not be exactly representable */
        @Override
        public double applyDouble(double left, double right) {
            return left - right;
        }
    };

    private static final Set<EventFieldType> INTEGER_TYPE_SET = Sets.immutableEnumSet(EventFieldType.NUMBER_INT);
    /**
     * Built during class initialisation after every constant exists, keyed by each constant's
     * symbol. ImmutableMap.Builder.build throws if two constants share a symbol.
     */
    private static final Map<String, MathOperator> STRING_LOOKUP = lookupMap();

    /**
     * The operations which implicitly coerce all arguments to float and produce a float result.
     */
    private static final Set<MathOperator> FORCE_FLOAT_OPERATION_OPERATORS = Sets.immutableEnumSet(DIVISION);

    private final String operatorString;

    /** Constructor given its string representation */
    MathOperator(String operatorString) {
        this.operatorString = operatorString;
    }

    private static void throwOnDivisionByZero(long denominator) {
        if (denominator == 0L) {
            throw new ADQLArithmeticException("Division by 0");
        }
    }

    private static boolean notCombiningDatetimeAndFloat(EventFieldType left, EventFieldType right) {
        // Both orders are tested, so swapping the operands never changes the answer.
        return !(left.equals(EventFieldType.DATETIME) && right.equals(EventFieldType.NUMBER_FLOAT)) &&
            !(left.equals(EventFieldType.NUMBER_FLOAT) && right.equals(EventFieldType.DATETIME));
    }


    /** Get a MathOperator by its string representation */
    public static MathOperator resolve(String text) {
        // A symbol outside the five keys, such as "^", raises IllegalArgumentException rather than
        // returning null.
        if (STRING_LOOKUP.containsKey(text)) {
            return STRING_LOOKUP.get(text);
        }

        throw new IllegalArgumentException(String.format("Could not resolve [%s] to an operator", text));
    }

    public abstract long applyLong(long left, long right);

    public abstract double applyDouble(double left, double right);

    /** The allowed field types for a given operator */
    protected abstract Set<EventFieldType> allowedTypes();

    /**
     * Traces: DIVISION on (NUMBER_INT, NUMBER_INT) gives NUMBER_FLOAT, ADDITION on (DATETIME,
     * NUMBER_INT) gives DATETIME, and MULTIPLICATION on (NUMBER_INT, NUMBER_FLOAT) gives
     * NUMBER_FLOAT.
     */
    public EventFieldType getFieldType(EventFieldType left, EventFieldType right) {
        if (shouldForceFloatOperation()) {
            return EventFieldType.NUMBER_FLOAT;
        }
        return closedOnIntegersResultFieldType(left, right);
    }

    public boolean shouldForceFloatOperation() {
        return FORCE_FLOAT_OPERATION_OPERATORS.contains(this);
    }

    /** Whether an operator is valid for the provided field types */
    public boolean isValidForTypes(EventFieldType left, EventFieldType right) {
        // Both operands must be in the set, so one disallowed side is enough to reject the pair.
        return allowedTypes().contains(left) && allowedTypes().contains(right);
    }

    private static EventFieldType closedOnIntegersResultFieldType(EventFieldType left, EventFieldType right) {
        // Datetime is tested first, so it wins over the integer rule. Float is the fallback for
        // every other pair, including pairs that no operator accepts.
        if (left == EventFieldType.DATETIME || right == EventFieldType.DATETIME) {
            return EventFieldType.DATETIME;
        }
        if (left == EventFieldType.NUMBER_INT && right == EventFieldType.NUMBER_INT) {
            return EventFieldType.NUMBER_INT;
        }
        return EventFieldType.NUMBER_FLOAT;
    }

    private static Map<String, MathOperator> lookupMap() {
        ImmutableMap.Builder<String, MathOperator> lookups = ImmutableMap.builder();

        for (MathOperator mathOperator : MathOperator.values()) {
            lookups.put(mathOperator.getOperatorString(), mathOperator);
        }

        return lookups.build();
    }

    public String getOperatorString() {
        return operatorString;
    }

}
