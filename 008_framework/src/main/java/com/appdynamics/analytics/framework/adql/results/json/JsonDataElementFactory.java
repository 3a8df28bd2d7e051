package com.appdynamics.analytics.framework.adql.results.json;

import com.appdynamics.analytics.framework.adql.results.frame.ADQLResultParsingException;
import com.appdynamics.analytics.framework.adql.results.frame.DataElementFactory;
import com.appdynamics.analytics.framework.adql.results.frame.ScalarDataElement;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Utilities for creating {@link com.appdynamics.analytics.framework.adql.results.frame.DataElement} objects from JSON.
 */
public final class JsonDataElementFactory {
    /**
     * This mapper is used only to read bytes into a tree.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @SuppressWarnings("UnusedDeclaration")
    private JsonDataElementFactory() {
    }

    /**
     * Accepts the same node kinds that scalarType(JsonNode) handles. JSON null, arrays and objects
     * are not scalars.
     */
    public static boolean isScalarType(JsonNode elementData) {
        return elementData.isTextual()
               || elementData.isIntegralNumber()
               || elementData.isFloatingPointNumber()
               || elementData.isBoolean();
    }

    /**
     * Deserialize json text data into a ScalarDataElement.  The following data types are
     * supported:
     * <ul>
     * <li>string - from text, e.g. "abc"</li>
     * <li>integral numbers - from text that contains numeric data with no decimal point, e.g. 1, 2, 3</li>
     * <li>floating point numbers - from text that contains numeric data with a decimal point, e.g. 1.5, 2.67, 3.4</li>
     * <li>booleans - from text "true" or "false"</li>
     * </ul>
     *
     * @param elementData - json text
     * @return a scalar data element
     * @throws ADQLResultParsingException if the text could not be deserialized into a scalar value
     */
    public static ScalarDataElement scalarType(byte[] elementData) {
        try {
            final JsonNode jsonNode = OBJECT_MAPPER.readTree(elementData);
            return scalarType(jsonNode);
        } catch (IOException exception) {
            // The error message shows the input decoded as UTF-8, or "null" when no bytes were
            // given.
            throw new ADQLResultParsingException(String.format("Error reading JSON bytes: [%s]",
                                                               elementData == null ? null : new String(elementData,
                                                                                                       StandardCharsets.UTF_8)),
                                                 exception);
        }
    }

    /**
     * Return a scalar data element with a value utilizing the node's implied type.
     * <p>
     * See {@link JsonDataElementFactory#scalarType(byte[])} for supported types.
     */
    public static ScalarDataElement scalarType(JsonNode elementData) {
        // Integral numbers are tested before floating-point ones, so 3 becomes an int element and
        // 3.0 a float element. Null, array and object nodes reach the exception.
        if (elementData.isTextual()) {
            return DataElementFactory.stringType(elementData.textValue());
        } else if (elementData.isIntegralNumber()) {
            // Integral values are read through longValue().
            return DataElementFactory.intType(elementData.longValue());
        } else if (elementData.isFloatingPointNumber()) {
            return DataElementFactory.floatType(elementData.doubleValue());
        } else if (elementData.isBoolean()) {
            return DataElementFactory.booleanType(elementData.booleanValue());
        } else {
            throw new ADQLResultParsingException(
                    String.format("Found unexpected type for scalar JSON type, node: [%s] of type: [%s]",
                                  elementData, elementData.getNodeType()));
        }
    }
}
