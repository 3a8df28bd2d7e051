/*
 * Converts a scalar element between field types: toType dispatches on the requested EventFieldType
 * to one of five hooks. Each hook throws an ADQLIllegalStateException naming the source and target
 * labels unless a subclass overrides it. The element classes here each create an anonymous
 * subclass with their own fromType and override only the targets they support. fromType is used
 * only in these error messages.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;

public abstract class TypeConverter {
    private final EventFieldType fromType;

    public TypeConverter(EventFieldType fromType) {
        this.fromType = fromType;
    }

    protected ScalarDataElement toStringType() {
        throw makeIllegalConversionException(EventFieldType.STRING);
    }

    protected ScalarDataElement convertToStringMaintainingNull(Object value) {
        // Keeps null as a null string element instead of the text "null"; other values go through
        // String.valueOf, so 2.5 becomes "2.5".
        return DataElementFactory.stringType(value == null ? null : String.valueOf(value));
    }

    protected ScalarDataElement toIntType() {
        throw makeIllegalConversionException(EventFieldType.NUMBER_INT);
    }

    protected ScalarDataElement toFloatType() {
        throw makeIllegalConversionException(EventFieldType.NUMBER_FLOAT);
    }

    protected ScalarDataElement toBooleanType() {
        throw makeIllegalConversionException(EventFieldType.BOOLEAN);
    }

    protected ScalarDataElement toDateTimeType() {
        throw makeIllegalConversionException(EventFieldType.DATETIME);
    }

    private ADQLIllegalStateException makeIllegalConversionException(EventFieldType toType) {
        return new ADQLIllegalStateException(String.format("Can not convert [%s] to [%s]", fromType.getFieldTypeLabel(),
                toType.getFieldTypeLabel()));
    }

    /**
     * Each supported target maps to exactly one hook, so a subclass enables a conversion just by
     * overriding that hook.
     */
    ScalarDataElement toType(EventFieldType type) {
        switch (type) {
            case STRING:
                return toStringType();
            case NUMBER_INT:
                return toIntType();
            case NUMBER_FLOAT:
                return toFloatType();
            case BOOLEAN:
                return toBooleanType();
            case DATETIME:
                return toDateTimeType();
            default:
                // Any other enum constant throws with the same message format as an unsupported
                // hook.
                throw makeIllegalConversionException(type);
        }
    }
}
