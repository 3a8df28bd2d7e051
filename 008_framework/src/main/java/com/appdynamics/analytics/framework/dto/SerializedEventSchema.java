/*
 * An event type's schema as JSON: the event type name plus a list of entries, each pairing a
 * qualified field name with its field metadata. toBytes and fromBytes convert through one shared
 * ObjectMapper and rethrow Jackson failures as UncheckedIOException. Deserialization goes through
 * the @JsonCreator constructors, so the same argument checks apply whether an instance is built in
 * code or read from bytes. Unknown JSON properties are ignored on read.
 */
package com.appdynamics.analytics.framework.dto;

import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedEventSchema {

    /**
     * A single static mapper is reused by every toBytes and fromBytes call instead of being built
     * per call.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static final String EVENT_TYPE = "eventType";
    private static final String SCHEMA = "schema";

    @JsonProperty(EVENT_TYPE)
    private final String eventType;
    @JsonProperty(SCHEMA)
    private final List<QualifiedNameAndMetadata> schema;

    @JsonCreator
    public SerializedEventSchema(@JsonProperty(EVENT_TYPE) String eventType,
                                 @JsonProperty(SCHEMA) List<QualifiedNameAndMetadata> schema) {
        // A blank or null eventType fails with IllegalArgumentException; a null schema fails with
        // NullPointerException at isEmpty, and an empty one with IllegalArgumentException.
        Preconditions.checkArgument(StringUtils.isNotBlank(eventType), "eventType cannot be blank");
        Preconditions.checkArgument(!schema.isEmpty(), "schema cannot be empty");
        this.eventType = eventType;
        // The schema list is stored as passed in, with no copy made here, unlike
        // SerializedQualifiedName, which copies its names.
        this.schema = schema;
    }

    /**
     * Writes the two annotated fields under the keys "eventType" and "schema"; entries are written
     * through their own annotated fields.
     */
    public byte[] toBytes() {
        try {
            return OBJECT_MAPPER.writeValueAsBytes(this);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Parses bytes written by toBytes back into an instance; any IOException from Jackson,
     * including malformed input, surfaces as UncheckedIOException.
     */
    public static SerializedEventSchema fromBytes(byte[] bytes) {
        try {
            return OBJECT_MAPPER.readValue(bytes, SerializedEventSchema.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getEventType() {
        return eventType;
    }

    public List<QualifiedNameAndMetadata> getSchema() {
        return schema;
    }

    @Override
    public String toString() {
        return "SerializedEventSchema(eventType=" + this.getEventType() + ", schema=" + this.getSchema() + ")";
    }

    /**
     * One schema entry: a field's qualified name and its metadata, both required non-null. Note
     * the metadata JSON key is spelled "fieldMetaData".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QualifiedNameAndMetadata {
        private static final String SERIALIZED_QUALIFIED_NAME = "serializedQualifiedName";
        private static final String FIELD_METADATA = "fieldMetaData";

        @JsonProperty(SERIALIZED_QUALIFIED_NAME)
        private final SerializedQualifiedName serializedQualifiedName;
        @JsonProperty(FIELD_METADATA)
        private final FieldMetadata fieldMetadata;

        @JsonCreator
        public QualifiedNameAndMetadata(@JsonProperty(SERIALIZED_QUALIFIED_NAME) SerializedQualifiedName serializedQualifiedName,
                                        @JsonProperty(FIELD_METADATA) FieldMetadata fieldMetadata) {
            Preconditions.checkNotNull(serializedQualifiedName, "serializedQualifiedName cannot be null");
            Preconditions.checkNotNull(fieldMetadata, "fieldMetaData cannot be null");
            this.serializedQualifiedName = serializedQualifiedName;
            this.fieldMetadata = fieldMetadata;
        }

        /**
         * Orders entries by how many name segments they have, fewest first, e.g. ["a"] sorts
         * before ["a", "b"]; entries with the same segment count compare equal.
         */
        public static Comparator<QualifiedNameAndMetadata> namesSizeComparator() {
            return Comparator.comparing(
                input -> input.getSerializedQualifiedName().getNames().size()
            );
        }

        public SerializedQualifiedName getSerializedQualifiedName() {
            return serializedQualifiedName;
        }

        public FieldMetadata getFieldMetadata() {
            return fieldMetadata;
        }

        @Override
        public String toString() {
            return "SerializedEventSchema.QualifiedNameAndMetadata(serializedQualifiedName=" + this.getSerializedQualifiedName() + ", fieldMetadata=" + this.getFieldMetadata() + ")";
        }
    }
}
