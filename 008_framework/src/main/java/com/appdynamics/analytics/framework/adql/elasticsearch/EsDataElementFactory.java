package com.appdynamics.analytics.framework.adql.elasticsearch;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.results.frame.ComplexDataElement;
import com.appdynamics.analytics.framework.adql.results.frame.DataElement;
import com.appdynamics.analytics.framework.adql.results.frame.DataElementFactory;
import com.appdynamics.analytics.framework.adql.results.json.DataElementParser;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Creates ADQL DataElement from elasticsearch field value
 */
public final class EsDataElementFactory
{
    private EsDataElementFactory()
    {

    }

    /**
     * The branch is chosen by the field type in the metadata, not by the Java type of the value.
     */
    public static DataElement from(final Object value, final ReadOnlyFieldMetadata fieldMetadata)
    {
        final String fieldName = fieldMetadata.getFieldName();
        final EventFieldType fieldType = fieldMetadata.getFieldType();
        switch (fieldType)
        {
            // All scalar types fall through to one path, because Elasticsearch may return any of
            // them as a list of scalars.
            case STRING:
                // MYSTERY, sometimes string comes back as a list with one string in it..
            case NUMBER_INT:
            case NUMBER_FLOAT:
            case BOOLEAN:
                // weird but datetime sometimes returns an array..
            case DATETIME:
                return scalarTypeOrArrayOfScalars(value, fieldType, fieldName);
            case OBJECT:
                // A null value passes the cast and then yields an empty object.
                final Map<String, Object> stringObjectMap = castObjectType(value, fieldName, fieldType);
                return getObjectTypeDataElement(fieldMetadata.getChildren(), stringObjectMap);
            case ARRAY:
                // A single map, a list, nested lists and null are all normalized into a flat list
                // of maps.
                final List<Map<String, Object>> fieldValues = castArrayType(value);
                final List<DataElement> typedArray = new ArrayList<>();

                // fields are returned as elasticsearch thought of then and nested paths versus ADQL (which we prefer here).
                // This means that for ES even if the specific path is not requested, it returns a null. In that case:
                // 1. array[objet[key] = null] => array[]
                // 2. array[object[key], object[null]] => array[object[key], object[]]
                // 3. array[] -> correctly parses as empty array (short-circuits this section)
                // 4. nested_array[primitive or object] - usually null not something like: [someString, null] -> no type drifting issues
                //
                // ugly, but the code handles this below
                for(Map<String, Object> fieldValue : fieldValues)
                {
                    // remove null entries from any non-nested path (EXCEPT for the primitive arrays which don't look like above)
                    if (!fieldMetadata.hasNestedPath())
                    {
                        // This changes the caller's maps in place. For a list of maps,
                        // castArrayType returns the input list itself.
                        fieldValue.values().removeIf(Objects::isNull);
                    }
                }

                // todo this only makes an empty array in case 1 above, and really only works b/c the object subtype then will create an emtpy array.. doh
                final List<Map<String, Object>> fieldValuesWithData = fieldValues.stream().filter(x -> !x.isEmpty()).collect(Collectors.toList());

                for (final Map<String, Object> fieldValue : fieldValuesWithData)
                {
                    typedArray.add(getObjectTypeDataElement(fieldMetadata.getChildren(), fieldValue));
                }

                return DataElementFactory.arrayType(typedArray);
            default:
                throw new IllegalArgumentException(String.format("Can't create ComplexDataElement from [%s] type of class [%s]", fieldType, value.getClass()));
        }
    }

    /**
     * An iterable value becomes an array in which each item is parsed with the same field type. A
     * list holding one string therefore gives a one-element array, not a scalar.
     */
    private static DataElement scalarTypeOrArrayOfScalars(final Object value, final EventFieldType fieldType, final String fieldName)
    {
        if (value instanceof Iterable)
        {
            final List<DataElement> innerElements = StreamSupport.stream(((Iterable<?>) value).spliterator(), false)
                                                                 .map(x -> DataElementParser.scalarType(x, fieldType, fieldName))
                                                                 .collect(Collectors.toList());

            return DataElementFactory.arrayType(innerElements);
        }

        return DataElementParser.scalarType(value, fieldType, fieldName);
    }

    /**
     * Every child in the metadata gets an entry, in metadata order, even when the map has no value
     * for it. A null map or a null child list gives an empty object.
     */
    private static ComplexDataElement getObjectTypeDataElement(
        final List<? extends ReadOnlyFieldMetadata> childFieldMetadataList,
        final Map<String, Object> stringObjectMap)
    {
        if (stringObjectMap != null && childFieldMetadataList != null)
        {
            final Map<String, DataElement> typedObject = new HashMap<>();
            final ImmutableList.Builder<String> fieldNames = ImmutableList.builder();

            for (final ReadOnlyFieldMetadata childFieldMetadata : childFieldMetadataList)
            {
                final String childFieldName = childFieldMetadata.getFieldName();
                final Object childValue = getChildValue(stringObjectMap, childFieldMetadata);
                typedObject.put(childFieldName, from(childValue, childFieldMetadata));
                fieldNames.add(childFieldName);
            }

            return DataElementFactory.objectType(typedObject, fieldNames.build());
        }

        return DataElementFactory.emptyObject();
    }

    private static Object getChildValue(final Map<String, Object> stringObjectMap,
                                        final ReadOnlyFieldMetadata childFieldMetadata)
    {
        // Only the last segment of the hierarchical path is used as the key into the Elasticsearch
        // map.
        final QualifiedName esChildFieldName = childFieldMetadata.getHierarchicalPath().getLast();

        if (stringObjectMap.containsKey(esChildFieldName.getNameAsString()))
        {
            return stringObjectMap.get(esChildFieldName.getNameAsString());
        }
        else
        {
            // field could be null such that nested arrays (including empties) are collapsed
            // so we have to figure out what the expected child value looks like based on the map..
            // i.e: "array[[obj[nested.val] = null]] -> array[[obj[]]]"
            // i.e: "array[[obj[nested.val] = 1]] -> array[obj[nested.val]]]]" and we want obj[nested.val] = 1
            final Map<String, Object> prefixMatch = new HashMap<>();
            // The dot keeps "nestedX" from matching the child "nested". For example,
            // {"nested.val": 1, "other": 2} yields {"val": 1}.
            final String esChildFieldNameWithDot = esChildFieldName.getNameAsString().concat(".");

            for (final Map.Entry<String, Object> entry : stringObjectMap.entrySet())
            {
                if (entry.getKey().startsWith(esChildFieldNameWithDot))
                {
                    prefixMatch.put(entry.getKey().substring(esChildFieldNameWithDot.length()), entry.getValue());
                }
            }

            if (prefixMatch.size() > 0)
            {
                // This rebuilt map is then read as the child object's own fields.
                return prefixMatch;
            }
            else
            {
                // todo -- revisit, if we create a typed-schema, nulls can be treated as typed still (and empty arrays, presumably)
                return null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castObjectType(final Object value,
                                                      final String fieldName,
                                                      final EventFieldType expectedFieldType)
    {
        try
        {
            // Because of erasure, the cast only checks for Map at runtime. A non-map value throws
            // here, and null passes through.
            return (Map<String, Object>) value;
        }
        catch (ClassCastException exception)
        {
            throw DataElementParser.makeUnexpectedTypeException(fieldName, expectedFieldType, exception);
        }
    }

    /**
     * Elasticsearch can return an obj or array... need to transform into the typed array
     * <p>
     * {@code [[a, b], [c, d]]} -> flattens into two objects: [a, b] and [c, d] (which both share the same schema,
     * so it does date types etc. the correct way) with hierarchy recurs ion behavior removed
     * <p>
     * Should only handle {@code array<array<Map<String, Object>>} (although I supposed the '[{}]' case is array<obj<obj>> with one elem,..)
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> castArrayType(final Object value)
    {
        if (value instanceof Map)
        {
            final Map<String, Object> mapValue = (Map<String, Object>)value;

            // One map counts as a one-element array, and an empty map counts as an empty array.
            return mapValue.isEmpty() ? ImmutableList.of() : ImmutableList.of(mapValue);
        }
        else if (value instanceof List)
        {
            final List<?> listValue = (List<?>)value;

            if (listValue.isEmpty())
            {
                return ImmutableList.of();
            }
            else
            {
                // Only the first element decides how the whole list is treated.
                if (listValue.get(0) instanceof Map)
                {
                    return (List<Map<String, Object>>) value;
                }
                else if (listValue.get(0) instanceof List)
                {
                    // Nested lists flatten recursively. For example, [[{a}, {b}], [{c}]] becomes
                    // [{a}, {b}, {c}].
                    return listValue.stream().flatMap((x) -> castArrayType(x).stream()).collect(Collectors.toList());
                }

                throw DataElementParser.createArrayParsingException(value);
            }
        }
        else if (value == null)
        {
            // A missing array value gives an empty array.
            return ImmutableList.of();
        }

        throw DataElementParser.createArrayParsingException(value);
    }
}
