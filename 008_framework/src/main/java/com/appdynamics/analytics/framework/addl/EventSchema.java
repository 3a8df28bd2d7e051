package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.dto.SerializedEventSchema;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Represents the shape of an event in an ADQL query result. Provides field name to type resolution.
 * The fields of an event are described by {@link FieldMetadata} objects.
 */
public interface EventSchema {
    /**
     * Returns the name of the event (i.e. the 'input' or 'FROM' clause).
     */
    String getEventType();

    /**
     * Returns whether or not this schema contains a field by name
     *
     * @param field the field name to check, case insensitive
     * @return true if the given field name exists in the schema
     */
    boolean containsField(QualifiedName field);

    /**
     * Returns the canonical name for the given field, which may have a different case (upper, lower, etc.).
     *
     * @param field case insensitive
     * @return the field name if contained by the schema, the same field otherwise
     */
    QualifiedName normalizeField(QualifiedName field);

    /**
     * Returns a list of all field names included in the schema
     */
    Collection<QualifiedName> getFields();


    /**
     * Lookup the {@link EventFieldType} for the given field, if present in the schema
     *
     * @param field the field name
     */
    EventFieldType getFieldType(QualifiedName field);

    /**
     * Lookup the {@link FieldMetadata} for the given field, if present in the schema
     *
     * @param field the field name
     */
    FieldMetadata getFieldMetadata(QualifiedName field);

    /**
     * Returns a list of metadata for each field in the schema
     */
    Collection<FieldMetadata> getAllFieldMetadata();

    /**
     * Returns an immutable set of numeric and datetime field names that are specified in this schema
     */
    Set<QualifiedName> getNumericFieldsLookup();

    /**
     * Returns an immutable set of string and datetime field names that are specified in this schema
     */
    Set<QualifiedName> getStringFieldsLookup();

    /**
     * Returns a complete mapping of field type to field name set for the fields in this schema
     */
    Map<EventFieldType, Set<QualifiedName>> getFieldTypeNameLookup();

    /**
     * Returns a JSON string representation of the fields in this schema.
     */
    String serializeToString();

    /**
     * Returns a JSON string representation of the fields in this schema, with option to 'pretty print' the
     * output string.
     */
    String serializeToString(boolean pretty);

    /**
     * Returns the form of this schema that is stored as bytes or sent over REST.
     */
    SerializedEventSchema toSerializedEventSchema();
}
