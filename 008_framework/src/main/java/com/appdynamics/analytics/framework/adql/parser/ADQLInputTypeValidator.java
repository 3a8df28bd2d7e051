/*
 * Checks that a constant in a query has a Java runtime class allowed for the event field type it
 * is compared against. For date-time fields given as strings, it also checks the date format
 * through ADQLParsingHelper. The static table maps each field type to its accepted classes, and
 * validateFieldTypeWithObjectType scans that list, throwing ADQLParsingException when nothing
 * matches.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.QueryConstants;
import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Type;

public class ADQLInputTypeValidator {

    /**
     * Matching is by exact class, so subclasses do not count, and ARRAY and OBJECT map to empty
     * arrays, so any constant given for them is rejected. Example: NUMBER_FLOAT accepts an Integer
     * 3, but NUMBER_INT rejects a Double 3.0.
     */
    private static final ImmutableMap<EventFieldType, Type[]> FIELD_TYPE_TO_OBJECT_TYPE =
            ImmutableMap.<EventFieldType, Type[]>builder()
                    .put(EventFieldType.STRING, new Type[]{String.class})
                    .put(EventFieldType.DATETIME, new Type[]{String.class, Long.class})
                    .put(EventFieldType.NUMBER_INT, new Type[]{Integer.class, Long.class})
                    .put(EventFieldType.NUMBER_FLOAT, new Type[]{Integer.class, Long.class, Float.class, Double.class})
                    .put(EventFieldType.BOOLEAN, new Type[]{Boolean.class})
                    .put(EventFieldType.ARRAY, new Type[0])
                    .put(EventFieldType.OBJECT, new Type[0])
                    .build();

    /**
     * validate object type of a value reference by matching it with EventFieldType
     *
     * @param fieldType         what fieldType the value should be
     * @param constantReference constantReference value to validate
     */
    public static void validateFieldTypeWithObjectType(EventFieldType fieldType,
                                                       ConstantReference constantReference) {
        // With a null field type nothing is checked and the method returns normally.
        if (fieldType != null) {
            Type[] expectedObjectTypes = FIELD_TYPE_TO_OBJECT_TYPE.get(fieldType);
            Object value = constantReference.getValue();

            // A null value skips the loop and reaches the exception, so null constants are
            // rejected for every non-null field type.
            if (value != null) {
                for (Type objectType : expectedObjectTypes) {
                    if (value.getClass() == objectType) {

                        // Long date-times pass as they are; only the string form has its content
                        // parsed.
                        if (fieldType == EventFieldType.DATETIME && value instanceof String) {
                            ADQLParsingHelper.validateDateTime((String) value);
                        }
                        return;
                    }
                }
            }

            // if not returned in the for loop, then throw exception
            throw new ADQLParsingException(
                    String.format("Expected field type [%s] does not match type of value [%s]",
                            QueryConstants.FIELD_TYPE_NAMES.get(fieldType), value));
        }
    }
}
