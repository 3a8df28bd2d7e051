/*
 * Represents an object result as a map from field name to element, together with an array view of
 * the same values ordered by a given list of field names. Field lookups use the map. Writing,
 * iteration and asArray all delegate to the array view, which the constructor builds once. A null
 * map or a null list of names yields a shared empty object.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
class ObjectDataElement extends AbstractDataElement<Map<String, DataElement>> implements ComplexDataElement {
    private static final ObjectDataElement EMPTY_ELEMENT = new ObjectDataElement(ImmutableMap.of(), ImmutableList.of());

    /**
     * Array view in the order of the field names; this is what gets written and iterated.
     */
    private final ComplexDataElement dataElement;

    private ObjectDataElement(Map<String, DataElement> values, Collection<String> fieldNames) {
        super(values);
        dataElement = DataElementFactory.arrayType(orderFields(values, fieldNames));
    }

    public static ObjectDataElement createObjectDataElement(Map<String, DataElement> value,
                                                            Collection<String> childFields) {
        // Either argument being null is enough to return the shared empty object, discarding the
        // other.
        if (value == null || childFields == null) {
            return EMPTY_ELEMENT;
        }

        return new ObjectDataElement(value, childFields);
    }

    public static ComplexDataElement getEmptyObject() {
        return EMPTY_ELEMENT;
    }

    @Override
    public boolean containsField(String fieldName) {
        return getValue().containsKey(fieldName);
    }

    @Override
    public DataElement getField(String fieldName) {
        // For a name that is not a key this uses the map's get, so callers can check containsField
        // first.
        return getValue().get(fieldName);
    }

    @Override
    public void writeValue(ResultWriter writer) {
        dataElement.writeValue(writer);
    }

    @Override
    public boolean isEmpty(){
        // Emptiness is judged by the map, not by the ordered array view.
        return getValue().isEmpty();
    }

    @Override
    public ComplexDataElement asArray() {
        return dataElement;
    }

    @Override
    public boolean isObjectType() {
        return true;
    }

    @Override
    public Iterable<DataElement> elements() {
        return dataElement.elements();
    }

    /**
     * Follows the order of childFields: names [b, a] with map {a: 1, b: 2} give [2, 1]. Map keys
     * that are not listed are left out of the array view but remain reachable through getField.
     * ImmutableList.Builder rejects null, so every listed name must be a key of the map.
     */
    private static List<DataElement> orderFields(Map<String, DataElement> value, Collection<String> childFields) {
        ImmutableList.Builder<DataElement> elements = ImmutableList.builder();
        for (String childFieldName : childFields) {
            elements.add(value.get(childFieldName));
        }
        return elements.build();
    }
}
