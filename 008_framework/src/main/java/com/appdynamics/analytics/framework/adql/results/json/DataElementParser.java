package com.appdynamics.analytics.framework.adql.results.json;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.results.frame.ADQLFieldTypeCoercionException;
import com.appdynamics.analytics.framework.adql.results.frame.ADQLResultParsingException;
import com.appdynamics.analytics.framework.adql.results.frame.ColumnHeader;
import com.appdynamics.analytics.framework.adql.results.frame.ComplexDataElement;
import com.appdynamics.analytics.framework.adql.results.frame.DataElement;
import com.appdynamics.analytics.framework.adql.results.frame.DataElementFactory;
import com.appdynamics.analytics.framework.adql.results.frame.DataRow;
import com.appdynamics.analytics.framework.adql.results.frame.ScalarDataElement;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utilities for creating {@link DataElement} objects from raw data given an event schema or column metadata.
 **/
public final class DataElementParser {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private DataElementParser() {
    }

    /**
     * Creates a {@link ScalarDataElement} from a raw value given a type.
     *
     * Rules for each data type are
     *    FLOAT - must be numeric
     *    INT - must be numeric
     *    BOOLEAN - must be a boolean
     *    STRING - we expect any value to be convertable to a string, except for null, which will be interpreted as such
     *    DATETIME - we expect strings or integral numeric types; numbers are converted to long.
     */
    public static ScalarDataElement scalarType(Object value, EventFieldType fieldType, String fieldName) {
        // unwrap the value if it's an array
        value = getScalarValue(value);

        // A DATETIME value that is neither null, a String, a Long nor an Integer (a Double, for
        // example) matches no branch and falls through to the exception below, as do the OBJECT
        // and ARRAY types.
        switch (fieldType) {
            case NUMBER_FLOAT:
                return DataElementFactory.floatType(castScalar(Number.class, value, fieldType, fieldName));
            case NUMBER_INT:
                return DataElementFactory.intType(castScalar(Number.class, value, fieldType, fieldName));
            case BOOLEAN:
                return DataElementFactory.booleanType(castScalar(Boolean.class, value, fieldType, fieldName));
            case STRING:
                // A null stays null here rather than becoming the text "null"; every other value
                // is turned into its String.valueOf form.
                return DataElementFactory.stringType(value == null ? null : String.valueOf(value));
            case DATETIME:
                if (value == null) {
                    return DataElementFactory.dateTimeType((Long) null);
                } else if (value instanceof String) {
                    return DataElementFactory.dateTimeType(castScalar(String.class, value, fieldType, fieldName));
                } else if (value instanceof Long || value instanceof Integer) {
                    // Only Long and Integer get here; both are widened to long, so an Integer 5
                    // becomes 5L.
                    return DataElementFactory.dateTimeType(castScalar(Number.class, value, fieldType, fieldName).longValue());
                }
        }

        throw new IllegalArgumentException(String.format(
                "Can't create ScalarDataElement from [%s] type of class [%s]", fieldType, value.getClass()));
    }

    /**
     * We allow some unwrapping of arrays for scalar types, for instance:
     *
     *    ["foo"] => "foo"
     *    [["foo", true, 1.1]] => "foo"
     *    [[[]]] => null
     *
     */
    @SuppressWarnings("unchecked")
    public static Object getScalarValue(Object valueToCast) {
        // we'll need to unwrap value if its an array
        Object value = valueToCast;

        // Unwraps repeatedly until a non-iterable is reached, taking the first element each time.
        // For example [[["x", 1]]] gives "x". An empty iterable gives null, which also ends the
        // loop.
        while (value instanceof Iterable) {
            if (value instanceof List) {
                List<Object> valueList = (List<Object>) value;
                value = valueList.isEmpty() ? null : valueList.get(0);
            } else {
                // For a non-List Iterable only the first element is read.
                value = Iterables.getFirst((Iterable<Object>) value, null);
            }
        }
        return value;
    }

    /**
     * Scalar columns accept a single value or a wrapped one, which scalarType unwraps. OBJECT
     * expects an iterable laid out in child-header order. ARRAY values are flattened one level deep.
     */
    public static DataElement from(Object value, ColumnHeader columnHeader) {
        final String fieldName = columnHeader.getFieldName();
        final EventFieldType fieldType = columnHeader.getFieldType();
        switch (fieldType) {
            case NUMBER_FLOAT:
            case NUMBER_INT:
            case BOOLEAN:
            case STRING:
            case DATETIME:
                return scalarType(value, fieldType, fieldName);
            case OBJECT:
                final Map<String, Object> stringObjectMap = castObjectType(value, columnHeader);
                return getObjectTypeDataElement(columnHeader.getChildColumnHeaders(), stringObjectMap);
            case ARRAY:
                return DataElementFactory.arrayType(castArrayType(value, columnHeader));
            default:
                throw new IllegalArgumentException(String.format(
                        "Can't create ComplexDataElement from [%s] type of class [%s]", fieldType, value.getClass()));
        }
    }

    /**
     * Cells are matched to headers by position. The header list must be at least as long as the
     * row, and extra headers are ignored.
     */
    public static DataRow parseDataRowObjectsAsArrays(List<Object> data, List<ColumnHeader> columnHeaders) {
        DataRow.DataRowBuilder dataRow = DataRow.newBuilder();
        for (int i = 0; i < data.size(); i++) {
            Object value = data.get(i);
            DataElement dataElement = DataElementParser.from(value, columnHeaders.get(i));
            if (dataElement.isComplex()) {
                // Complex elements (objects and arrays) are stored in the row in their asArray
                // form.
                dataElement = dataElement.asArray();
            }
            dataRow.addDataElement(dataElement);
        }
        return dataRow.build();
    }

    private static <T> T castScalar(Class<T> clazz, Object scalarValue, EventFieldType fieldType, String fieldName) {
        try {
            // The value is coerced first and then cast to the requested class. Only a
            // ClassCastException is turned into a coercion exception that names the field;
            // anything else thrown by coerceRawType passes through unchanged.
            return clazz.cast(fieldType.coerceRawType(scalarValue));
        } catch (ClassCastException cast) {
            throw makeUnexpectedTypeException(fieldName, fieldType, cast);
        }
    }

    /**
     * Child values are looked up by field name, so a key missing from the map is parsed from null.
     * The field order of the result follows the child headers, not the map.
     */
    private static ComplexDataElement getObjectTypeDataElement(List<ColumnHeader> columnHeaders,
                                                               Map<String, Object> stringObjectMap) {
        // Without values or child headers the result is an empty object
        if (stringObjectMap != null && columnHeaders != null) {
            Map<String, DataElement> typedObject = new HashMap<>();
            ImmutableList.Builder<String> fieldNames = ImmutableList.builder();

            for (ColumnHeader columnHeader : columnHeaders) {
                final String childFieldName = columnHeader.getFieldName();
                final Object childValue = stringObjectMap.get(columnHeader.getFieldName());
                typedObject.put(childFieldName, from(childValue, columnHeader));
                fieldNames.add(childFieldName);
            }

            return DataElementFactory.objectType(typedObject, fieldNames.build());
        }
        return DataElementFactory.emptyObject();
    }

    /**
     * The value must be an iterable with exactly one element per child header. Elements are bound
     * by position: ["a", 3] with children (x, y) gives {x: "a", y: 3}. A non-iterable value fails
     * as a coercion error for this column.
     */
    private static Map<String, Object> castObjectType(Object value, ColumnHeader columnHeader) {
        try {
            @SuppressWarnings("unchecked")
            Iterable<Object> objectAsList = (Iterable<Object>) value;
            if (objectAsList == null) {
                return null;
            }
            if (Iterables.size(objectAsList) != columnHeader.getChildColumnHeaders().size()) {
                throw new ADQLResultParsingException("Unexpected array size for object");
            }
            final Map<String, Object> result = new HashMap<>();
            final Iterator<Object> iterator = objectAsList.iterator();
            for (ColumnHeader header : columnHeader.getChildColumnHeaders()) {
                result.put(header.getFieldName(), iterator.next());
            }
            return result;
        } catch (ClassCastException cast) {
            throw makeUnexpectedTypeException(columnHeader.getFieldName(), columnHeader.getFieldType(), cast);
        }
    }

    /**
     * The schema for arrays is ["foo", ["bar", 3.0]] => foo, bar, 3.0
     * <p>
     * We need to *splat* nested arrays into their elements since the field we are parsing has the same type
     */
    private static List<DataElement> castArrayType(Object value, ColumnHeader columnHeader) {
        // A nested array (or null) is parsed against this same ARRAY header and its elements are
        // added in its place, so the result stays one level deep. Any other element is a scalar
        // of its own JSON type.
        if (value instanceof Iterable) {
            @SuppressWarnings("unchecked")
            final List<DataElement> result = new ArrayList<>();
            for (Object unparsedElement : (Iterable<Object>) value) {
                DataElement dataElement = unparsedElement == null || unparsedElement instanceof Iterable
                        ? from(unparsedElement, columnHeader)
                        : JsonDataElementFactory.scalarType(OBJECT_MAPPER.valueToTree(unparsedElement));
                if (dataElement.isArray()) {
                    dataElement.asArray().elements().forEach(result::add);
                } else {
                    result.add(dataElement);
                }
            }
            return result;
        } else if (value == null) {
            return ImmutableList.of();
        } else {
            throw createArrayParsingException(value);
        }
    }


    /**
     * This returns the exception rather than throwing it, so callers write "throw
     * createArrayParsingException(...)".
     */
    public static ADQLResultParsingException createArrayParsingException(Object value) {
        return new ADQLResultParsingException(String.format("Unexpected type [%s] for array data", value.getClass()));
    }

    public static ADQLFieldTypeCoercionException makeUnexpectedTypeException(String fieldName,
                                                                             EventFieldType expectedFieldType,
                                                                             ClassCastException exception) {
        return new ADQLFieldTypeCoercionException(fieldName, expectedFieldType, exception);
    }
}
