/*
 * Holds one literal value from a query together with its field type, and gives the parser and
 * visitors typed views of it. of(boolean), forTrue, forFalse, forNull and negativeOne return
 * shared instances; the other of factories build a new instance and take the type from the Java
 * type of the argument. A pair packs two non-pair constants into an ImmutablePair typed UNKNOWN.
 * Values read from a result DataElement are captured through the private ValueWriter, which keeps
 * the last value written and the type that write implies. Type checks against a field type, and
 * the quoted label used for lookups, both read the stored value.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.QueryConstants;
import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingHelper;
import com.appdynamics.analytics.framework.adql.parser.node.field.AbstractValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.results.frame.DataElement;
import com.appdynamics.analytics.framework.adql.results.frame.ResultWriter;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Represents a dynamic field that uses a constant value, i.e. it computes to
 * the same value for all events
 *
 * For Pair values, the constant is a Pair<ConstantReference, ConstantReference>
 */
@EqualsAndHashCode(callSuper = true)
public class ConstantReference extends AbstractValueReference {

    private static final String DOUBLE_QUOTE = "\"";
    private static final String ESCAPED_DOUBLE_QUOTE = "\\\"";

    /**
     * Built through of(long), so its type is NUMBER_INT.
     */
    private static final ConstantReference NEGATIVE_ONE = ConstantReference.of(-1L);

    private static final ConstantReference TRUE = new ConstantReference(true, EventFieldType.BOOLEAN);

    private static final ConstantReference FALSE = new ConstantReference(false, EventFieldType.BOOLEAN);

    /**
     * A null value has no Java type to take a type from, so it is typed UNKNOWN; isNumeric,
     * isBoolean, isString and isPair are all false for it.
     */
    private static final ConstantReference NULL = new ConstantReference(null, EventFieldType.UNKNOWN);

    @Getter
    private final Object value;

    /**
     * Set once by the factory and never worked out again from value; getOutputFieldType and
     * isIntType read this field, not the value.
     */
    private final EventFieldType eventFieldType;

    public static ConstantReference forPair(final ConstantReference left, final ConstantReference right) {
        // Only one level of pairing is allowed, so the two halves that asPair returns are never
        // pairs themselves.
        if (left.isPair() || right.isPair()) {
            throw new ADQLIllegalStateException("Can not nest pair constant references");
        }

        return new ConstantReference(new ImmutablePair<>(left, right), EventFieldType.UNKNOWN);
    }

    public static ConstantReference forNull() {
        return NULL;
    }

    public static ConstantReference forTrue() {
        return TRUE;
    }

    public static ConstantReference forFalse() {
        return FALSE;
    }


    /**
     * Used by every factory; it leaves the superclass's query input context at its default.
     */
    private ConstantReference(Object value, EventFieldType eventFieldType) {
        this.value = value;
        this.eventFieldType = eventFieldType;
    }

    /**
     * Used only by withQueryInputContext, to carry the value and the type over to a new context.
     */
    private ConstantReference(final QueryInputContext queryInputContext, final Object value, final EventFieldType eventFieldType) {
        super(queryInputContext);
        this.value = value;
        this.eventFieldType = eventFieldType;
    }

    public static ConstantReference of(final DataElement dataElement) {
        // A new writer for each call keeps calls from sharing state; the value and the type come
        // from whatever the element writes last.
        final ValueWriter valueWriter = new ValueWriter();
        dataElement.writeValue(valueWriter);
        return new ConstantReference(valueWriter.getValue(), valueWriter.getEventFieldType());
    }

    public static ConstantReference negativeOne() {
        return NEGATIVE_ONE;
    }

    public static ConstantReference of(final boolean value) {
        return value ? TRUE : FALSE;
    }

    public static ConstantReference of(final long value) {
        return new ConstantReference(value, EventFieldType.NUMBER_INT);
    }

    public static ConstantReference of(final double value) {
        return new ConstantReference(value, EventFieldType.NUMBER_FLOAT);
    }

    public static ConstantReference of(final Number value, final EventFieldType fieldType) {
        // The check is on the type only; the Number is stored as given, so of(3L, NUMBER_FLOAT)
        // keeps a Long.
        if (!EventFieldType.NUMERIC_EVENT_FIELD_TYPES.contains(fieldType)) {
            throw new ADQLIllegalStateException(String.format(
                "Can not create numeric reference with type [%s]",
                fieldType));
        }
        return new ConstantReference(value, fieldType);
    }

    public static ConstantReference of(final String value) {
        return new ConstantReference(value, EventFieldType.STRING);
    }

    public boolean isNumeric() {
        return value instanceof Number;
    }

    /**
     * Reads the stored type, so a Long built with of(Number, NUMBER_FLOAT) is not int type, even
     * though its value is integral.
     */
    public boolean isIntType() {
        return getOutputFieldType() == EventFieldType.NUMBER_INT;
    }

    public Number numericValue() {
        // Throws instead of returning null, and this includes the null constant.
        if (!isNumeric()) {
            throw new ADQLIllegalStateException("Constant reference does not contain a number");
        }

        return (Number) value;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean booleanValue() {
        if (!isBoolean()) {
            throw new ADQLIllegalStateException("Constant reference does not contain a boolean");
        }

        return (Boolean) value;
    }

    public boolean isString() {
        return value instanceof String;
    }

    public String asString() {
        // Never throws: a null value becomes the text null, and a pair prints through the pair's
        // own toString.
        return String.valueOf(value);
    }

    public boolean isPair() {
        return value instanceof Pair;
    }

    public Pair<ConstantReference, ConstantReference> asPair() {
        // Check isPair first: any value that is not null and not a Pair fails this cast with
        // ClassCastException.
        final Pair<ConstantReference, ConstantReference> result = (Pair<ConstantReference, ConstantReference>) value;
        return result;
    }

    public EventFieldType getOutputFieldType() {
        return eventFieldType;
    }

    /**
     * Checks that this literal can stand opposite a field of the given type in a comparison. Both
     * numeric types accept any Number, so 5 against a NUMBER_FLOAT field passes. DATETIME accepts
     * an int-typed number or a string. Any type not listed in the switch fails, and a failure
     * throws ADQLParsingException naming the type through QueryConstants.FIELD_TYPE_NAMES together
     * with the raw value.
     */
    public void validateCanCompareToType(EventFieldType compareType) {
        final boolean isValid;
        //noinspection EnumSwitchStatementWhichMissesCases
        switch (compareType) {
            case NUMBER_INT:
            case NUMBER_FLOAT:
                isValid = isNumeric();
                break;

            case STRING:
                isValid = isString();
                break;

            case DATETIME:
                // For a string, the helper's return value, if it has one, is ignored; only an
                // exception from validateDateTime can reject it, and that exception escapes
                // instead of the mismatch error below.
                isValid = isIntType() || isValidStringDateTime();
                break;

            case BOOLEAN:
                isValid = isBoolean();
                break;

            default:
                isValid = false;
                break;
        }

        if (!isValid) {
            throw new ADQLParsingException(
                String.format(
                    "Expected field type [%s] does not match type of value [%s]",
                    QueryConstants.FIELD_TYPE_NAMES.get(compareType),
                    value));
        }
    }


    private boolean isValidStringDateTime() {
        if (isString()) {
            ADQLParsingHelper.validateDateTime(asString());
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public String getDefaultLabel() {
        // Strings are wrapped in double quotes, with inner quotes escaped by a backslash, so a"b
        // becomes "a\"b". Numbers, booleans and null print bare, so 3.5 stays 3.5.
        String valueString = asString();

        if (isString()) {
            valueString = StringUtils.replace(valueString, DOUBLE_QUOTE, ESCAPED_DOUBLE_QUOTE);
            valueString = DOUBLE_QUOTE + valueString + DOUBLE_QUOTE;
        }

        return valueString;
    }

    @Override
    public String getDefaultLookup() {
        // The lookup key is the label, so two constants that print the same share one lookup.
        return getDefaultLabel();
    }

    @Override
    public <T> T accept(final EmptyContextValueReferenceVisitor<T> visitor) {
        // Passes the shared EmptyContext instance, because this kind of visitor takes no context.
        return visitor.visitConstantReference(this, EmptyContextValueReferenceVisitor.EmptyContext.INSTANCE);
    }

    @Override
    public <T, Context> T accept(final ValueReferenceVisitor<T, Context> visitor, final Context context) {
        return visitor.visitConstantReference(this, context);
    }

    @Override
    public ValueReference withQueryInputContext(final QueryInputContext queryInputContext) {
        // Returns a new instance and leaves this one unchanged.
        return new ConstantReference(queryInputContext, value, eventFieldType);
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "ConstantReference{" +
               "value=" + value +
               ", eventFieldType=" + eventFieldType +
               '}';
    }

    @Override
    public String toFriendlyString() {
        return getDefaultLabel();
    }

    /**
     * Receives the single value that DataElement.writeValue pushes. Each write overwrites the last
     * one, and beginResult and endResult do nothing.
     */
    private static class ValueWriter implements ResultWriter {
        Object value;
        EventFieldType eventFieldType;

        @Override
        public void beginResult() {

        }

        @Override
        public void writeValue(final Boolean value) {
            this.value = value;
            eventFieldType = EventFieldType.BOOLEAN;
        }

        @Override
        public void writeValue(final Double value) {
            this.value = value;
            eventFieldType = EventFieldType.NUMBER_FLOAT;
        }

        @Override
        public void writeValue(final Long value) {
            this.value = value;
            eventFieldType = EventFieldType.NUMBER_INT;
        }

        @Override
        public void writeValue(final String value) {
            this.value = value;
            eventFieldType = EventFieldType.STRING;
        }

        @Override
        public void writeNull() {
            // Clears the value but leaves eventFieldType as it was.
            this.value = null;
        }

        @Override
        public void endResult() {

        }

        public Object getValue() {
            return value;
        }

        public EventFieldType getEventFieldType() {
            return eventFieldType;
        }
    }
}
