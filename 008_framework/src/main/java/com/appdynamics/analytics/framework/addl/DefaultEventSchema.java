/*
 * Holds one event type's field metadata, keyed by qualified name, and answers questions about
 * those fields, resolving names regardless of case. The constructor copies the metadata into an
 * immutable map and builds a case-insensitive index of the names. The per-type name sets, and the
 * numeric and string sets made from them, are built on first request and then kept in fields. A
 * schema can be written as JSON text or as a SerializedEventSchema, and toEventSchema rebuilds one
 * from the latter by linking each child field to its parent.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.addl.exception.ADDLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.CaseInsensitiveQualifiedNameComparator;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.dto.SerializedEventSchema;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DefaultEventSchema implements EventSchema {
    /**
     * One factory is shared by every serializeToString call, and each call creates its own
     * generator from it.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    private String eventType;

    // Maps a field name, in any case, to its actual field name
    private Map<QualifiedName, QualifiedName> caseInsensitiveFieldMapping;

    /**
     * Keys are the exact-case names given to the constructor, and the map cannot be modified.
     * getFields, getAllFieldMetadata and toSerializedEventSchema read it directly.
     */
    private Map<QualifiedName, FieldMetadata> flattenedMetadataLookup;

    // All field names of a type, computed lazily
    private Map<EventFieldType, Set<QualifiedName>> fieldTypeNameLookup;

    // Lazily built from `getFieldTypeNameLookup`
    private Set<QualifiedName> numericFieldsLookup;

    /**
     * Holds the names of STRING and DATETIME fields, so a DATETIME field appears here as well as
     * among the string fields.
     */
    private Set<QualifiedName> stringFieldsLookup;

    /**
     * ImmutableMap.copyOf throws NullPointerException on a null key or value, so the metadata map
     * must hold neither. The three type lookups start as null, and null is what their getters test
     * to decide whether to build them.
     */
    protected DefaultEventSchema(String eventType, Map<QualifiedName, FieldMetadata> metadataLookup) {
        this.eventType = eventType;
        this.flattenedMetadataLookup = ImmutableMap.copyOf(metadataLookup);
        this.caseInsensitiveFieldMapping = buildCaseInsensitiveFieldMapping(metadataLookup);
        this.fieldTypeNameLookup = null;
    }

    /**
     * The comparator makes names that differ only in case equal keys. putIfAbsent therefore keeps
     * the first spelling met in the key set's iteration order: with "Host" seen before "host",
     * both resolve to "Host".
     */
    private static Map<QualifiedName, QualifiedName> buildCaseInsensitiveFieldMapping(
            Map<QualifiedName, FieldMetadata> metadataLookup) {
        final SortedMap<QualifiedName, QualifiedName> caseInsensitiveFieldMapping =
                new TreeMap<>(CaseInsensitiveQualifiedNameComparator.get());
        for (QualifiedName fieldName : metadataLookup.keySet()) {
            // Prevent overwriting of a field that already exists.
            caseInsensitiveFieldMapping.putIfAbsent(fieldName, fieldName);
        }
        return caseInsensitiveFieldMapping;
    }

    /**
     * Returns true for "HOST" when only "host" is stored.
     */
    @Override
    public boolean containsField(QualifiedName field) {
        // Case-insensitive through the map's comparator
        return caseInsensitiveFieldMapping.containsKey(field);
    }

    /**
     * Returns a stored spelling when one matches ignoring case. A name with no match comes back
     * unchanged, so a caller cannot tell a miss from the result and should use containsField for
     * that.
     */
    @Override
    public QualifiedName normalizeField(QualifiedName field) {
        // Early exit for an exact match
        if (flattenedMetadataLookup.containsKey(field)) {
            return field;
        }

        // For example, "HOST" with only "host" stored returns "host", while an unknown "foo"
        // returns "foo".
        return caseInsensitiveFieldMapping.getOrDefault(field, field);
    }

    @Override
    public Collection<QualifiedName> getFields() {
        // This is the key set of an immutable map, so callers cannot change it.
        return flattenedMetadataLookup.keySet();
    }

    @Override
    public EventFieldType getFieldType(QualifiedName field) {
        // An unknown field throws through getFieldMetadata.
        return getFieldMetadata(field).getFieldType();
    }

    @Override
    public FieldMetadata getFieldMetadata(QualifiedName field) {
        // Normalizing first lets a differently cased name find its metadata in the exact-case map.
        QualifiedName normalizedField = normalizeField(field);
        if (!flattenedMetadataLookup.containsKey(normalizedField)) {
            // The message shows the caller's spelling, not the normalized one.
            throw new ADDLIllegalStateException(String.format("Could not find metadata for field [%s]", field));
        }
        return flattenedMetadataLookup.get(normalizedField);
    }

    @Override
    public Collection<FieldMetadata> getAllFieldMetadata() {
        return flattenedMetadataLookup.values();
    }

    @Override
    public Set<QualifiedName> getNumericFieldsLookup() {
        // The first call builds the set and stores it, and later calls return that same set.
        if (numericFieldsLookup != null) {
            return numericFieldsLookup;
        }
        numericFieldsLookup = allFieldsOfTypes(EventFieldType.NUMERIC_AND_DATETIME_EVENT_FIELD_TYPES);
        return numericFieldsLookup;
    }

    @Override
    public Set<QualifiedName> getStringFieldsLookup() {
        if (stringFieldsLookup != null) {
            return stringFieldsLookup;
        }
        // The set is built once and cached, like the numeric set.
        stringFieldsLookup = allFieldsOfTypes(ImmutableList.of(
                EventFieldType.STRING,
                EventFieldType.DATETIME
        ));
        return stringFieldsLookup;
    }

    /**
     * Groups field names by EventFieldType into sets sorted without regard to case. A type that
     * has no fields gets no entry, so callers must allow for a missing key. The map is built once
     * and cached, and both type sets are derived from it.
     */
    @Override
    public Map<EventFieldType, Set<QualifiedName>> getFieldTypeNameLookup() {
        if (fieldTypeNameLookup != null) {
            return fieldTypeNameLookup;
        }

        final Map<EventFieldType, ImmutableSortedSet.Builder<QualifiedName>> lookup = new HashMap<>();

        for (FieldMetadata fieldMetadata : getAllFieldMetadata()) {
            ImmutableSortedSet.Builder<QualifiedName> fieldSetForType = lookup.computeIfAbsent(
                    fieldMetadata.getFieldType(),
                    // Each set of names is ordered case-insensitively
                    x -> ImmutableSortedSet.orderedBy(CaseInsensitiveQualifiedNameComparator.get()));
            // The name comes from the metadata's own qualifiedNamePart rather than from the map
            // key. Names equal under the comparator collapse to a single entry in the built set.
            fieldSetForType.add(fieldMetadata.qualifiedNamePart());
        }

        // transformValues only gives a view, and immutableEnumMap copies it, so each builder is
        // built exactly once.
        fieldTypeNameLookup = Maps.immutableEnumMap(
                Maps.transformValues(lookup, builder -> builder.build())
        );
        return fieldTypeNameLookup;
    }

    /**
     * Merges the cached per-type sets into one sorted set. A type missing from the lookup adds
     * nothing, and a name found under several types is kept once.
     */
    private Set<QualifiedName> allFieldsOfTypes(Iterable<EventFieldType> fieldTypes) {
        Map<EventFieldType, Set<QualifiedName>> allLookups = getFieldTypeNameLookup();
        final ImmutableSortedSet.Builder<QualifiedName> builder =
                ImmutableSortedSet.orderedBy(CaseInsensitiveQualifiedNameComparator.get());
        for (EventFieldType type : fieldTypes) {
            builder.addAll(allLookups.getOrDefault(type, ImmutableSet.of()));
        }
        return builder.build();
    }

    /**
     * Writes an object of the form {"eventType": ..., "schema": {...}}. Each field entry inside
     * "schema" is written by FieldMetadata.serialize while the "schema" object is open, so it must
     * write name-value pairs.
     */
    private void serialize(JsonGenerator generator) throws IOException {
        // (start JSON object)
        generator.writeStartObject();

        // Let's write an attribute:
        generator.writeStringField("eventType", this.getEventType());

        // Start schema object
        generator.writeObjectFieldStart("schema");

        // The order of root fields follows the metadata map's iteration order.
        for (FieldMetadata metadata : this.getAllFieldMetadata()) {
            // Note: we only serialize nested types from the top
            if (metadata.getParent() == null) {
                metadata.serialize(generator);
            }
        }

        // End schema object
        generator.writeEndObject();

        // End eventSchema object
        generator.writeEndObject();
    }

    @Override
    public String serializeToString() {
        return serializeToString(false);
    }

    @Override
    public String serializeToString(boolean pretty) {
        try {
            StringWriter writer = new StringWriter();

            JsonGenerator generator = JSON_FACTORY.createGenerator(writer);

            if (pretty) {
                // Pretty printing changes only the whitespace, not the content.
                generator.useDefaultPrettyPrinter();
            }

            serialize(generator);

            // Closing flushes any output the generator still holds in its buffer. Without it, the
            // writer could hold incomplete JSON.
            generator.close();

            return writer.toString();
        } catch (IOException e) {
            // On failure the error message is returned instead
            return e.getMessage();
        }
    }

    @Override
    public SerializedEventSchema toSerializedEventSchema() {
        return new SerializedEventSchema(this.eventType,
                this.flattenedMetadataLookup.entrySet()
                        .stream()
                        .map(entry -> new SerializedEventSchema.QualifiedNameAndMetadata(
                                entry.getKey().toSerializedQualifiedName(),
                                entry.getValue())
                        )
                        .collect(Collectors.toList())
        );
    }

    public static EventSchema toEventSchema(SerializedEventSchema serializedEventSchema) {
        // The cache maps each field's hierarchical path to its metadata, so mutate can find a
        // parent that was added earlier.
        final Map<QualifiedName, FieldMetadata> fieldMetadataCache = new HashMap<>();

        final Stream<SerializedEventSchema.QualifiedNameAndMetadata> sortedNameAndMetadata
                = getSortedStream(serializedEventSchema);

        return new DefaultEventSchema(serializedEventSchema.getEventType(),
                sortedNameAndMetadata.collect(Collectors.toMap(
                        entry -> QualifiedName.from(entry.getSerializedQualifiedName()),
                        entry -> mutate(fieldMetadataCache, entry.getFieldMetadata()))));
    }

    private static Stream<SerializedEventSchema.QualifiedNameAndMetadata> getSortedStream(
            SerializedEventSchema serializedEventSchema
    ) {
        // Parents must come before their children in this order, or mutate throws when it meets a
        // child whose parent is not yet cached.
        return serializedEventSchema.getSchema()
                            .stream()
                            .sorted(SerializedEventSchema.QualifiedNameAndMetadata.namesSizeComparator());
    }

    /**
     * Records each field in the cache under its hierarchical path and returns it unchanged, so it
     * can run as a value mapper. As a side effect, each child is added to the cached parent
     * instance, which is the object kept in the schema, rather than to whatever object getParent
     * returns.
     */
    private static FieldMetadata mutate(final Map<QualifiedName, FieldMetadata> fieldMetadataCache,
                                       FieldMetadata fieldMetadata) {
        // Attaches the field to its parent, which must already be in the cache
        final FieldMetadata parentFieldMetadata = fieldMetadata.getParent();
        if (parentFieldMetadata != null) {
            final QualifiedName parentPath = parentFieldMetadata.getHierarchicalPath();
            if (!fieldMetadataCache.containsKey(parentPath)) {
                // Any child whose parent path is not cached yet ends the rebuild.
                throw new ADDLIllegalStateException("EventSchema is invalid");
            }
            final FieldMetadata parentFieldMetadataFromCache = fieldMetadataCache.get(parentPath);
            parentFieldMetadataFromCache.addChildFieldMetadata(fieldMetadata);
        }

        fieldMetadataCache.put(fieldMetadata.getHierarchicalPath(), fieldMetadata);

        return fieldMetadata;
    }

    /**
     * Compares the event type, both name maps and the three type lookups. Reading the lookups
     * through their getters builds and caches them on both objects.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DefaultEventSchema)) return false;
        final DefaultEventSchema other = (DefaultEventSchema) o;
        // Asking the other object too keeps equals symmetric when a subclass overrides canEqual.
        if (!other.canEqual((Object) this)) return false;
        final Object this$eventType = this.getEventType();
        final Object other$eventType = other.getEventType();
        if (this$eventType == null ? other$eventType != null : !this$eventType.equals(other$eventType)) return false;
        final Object this$caseInsensitiveFieldMapping = this.caseInsensitiveFieldMapping;
        final Object other$caseInsensitiveFieldMapping = other.caseInsensitiveFieldMapping;
        if (this$caseInsensitiveFieldMapping == null ? other$caseInsensitiveFieldMapping != null : !this$caseInsensitiveFieldMapping.equals(other$caseInsensitiveFieldMapping))
            return false;
        final Object this$flattenedMetadataLookup = this.flattenedMetadataLookup;
        final Object other$flattenedMetadataLookup = other.flattenedMetadataLookup;
        if (this$flattenedMetadataLookup == null ? other$flattenedMetadataLookup != null : !this$flattenedMetadataLookup.equals(other$flattenedMetadataLookup))
            return false;
        final Object this$fieldTypeNameLookup = this.getFieldTypeNameLookup();
        final Object other$fieldTypeNameLookup = other.getFieldTypeNameLookup();
        if (this$fieldTypeNameLookup == null ? other$fieldTypeNameLookup != null : !this$fieldTypeNameLookup.equals(other$fieldTypeNameLookup))
            return false;
        final Object this$numericFieldsLookup = this.getNumericFieldsLookup();
        final Object other$numericFieldsLookup = other.getNumericFieldsLookup();
        if (this$numericFieldsLookup == null ? other$numericFieldsLookup != null : !this$numericFieldsLookup.equals(other$numericFieldsLookup))
            return false;
        final Object this$stringFieldsLookup = this.getStringFieldsLookup();
        final Object other$stringFieldsLookup = other.getStringFieldsLookup();
        if (this$stringFieldsLookup == null ? other$stringFieldsLookup != null : !this$stringFieldsLookup.equals(other$stringFieldsLookup))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof DefaultEventSchema;
    }

    /**
     * Combines the same six values that equals compares, so equal schemas give equal hashes. Like
     * equals, it builds the cached lookups if they are still missing.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $eventType = this.getEventType();
        result = result * PRIME + ($eventType == null ? 43 : $eventType.hashCode());
        final Object $caseInsensitiveFieldMapping = this.caseInsensitiveFieldMapping;
        result = result * PRIME + ($caseInsensitiveFieldMapping == null ? 43 : $caseInsensitiveFieldMapping.hashCode());
        final Object $flattenedMetadataLookup = this.flattenedMetadataLookup;
        result = result * PRIME + ($flattenedMetadataLookup == null ? 43 : $flattenedMetadataLookup.hashCode());
        final Object $fieldTypeNameLookup = this.getFieldTypeNameLookup();
        result = result * PRIME + ($fieldTypeNameLookup == null ? 43 : $fieldTypeNameLookup.hashCode());
        final Object $numericFieldsLookup = this.getNumericFieldsLookup();
        result = result * PRIME + ($numericFieldsLookup == null ? 43 : $numericFieldsLookup.hashCode());
        final Object $stringFieldsLookup = this.getStringFieldsLookup();
        result = result * PRIME + ($stringFieldsLookup == null ? 43 : $stringFieldsLookup.hashCode());
        return result;
    }

    @Override
    public String getEventType() {
        return this.eventType;
    }
}
