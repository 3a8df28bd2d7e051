/*
 * Collects field additions, renames and deletions for one event type and produces an EventSchema
 * from them. Every change is first checked by a SchemaChangeValidator, chosen by the builder's
 * policies, against the current FieldMetadataTree, and only then applied to that tree. Fields can
 * come from the public addField overloads, from change sets, from an existing EventSchema (walked
 * parent before children) or from a JSON document whose "schema" object is read recursively. build
 * flattens the tree into a map keyed by full path and rejects an empty result; buildIfEmpty
 * accepts one.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.QueryConstants;
import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.DeleteFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.RenameFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator.SchemaChangeValidator;
import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.addl.policies.DuplicateAddFieldPolicy;
import com.appdynamics.analytics.framework.addl.policies.EventValidationPolicy;
import com.appdynamics.analytics.framework.addl.policies.FieldHierarchyPolicy;
import com.appdynamics.analytics.framework.addl.policies.NamingPolicy;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use this class to build new {@link EventSchema} instances.
 */
public class EventSchemaBuilder {

    private static final Logger log = LoggerFactory.getLogger(EventSchemaBuilder.class);

    /**
     * Assigned only after the validator has checked the name in the constructor.
     */
    private final String eventType;
    private final FieldMetadataTree fieldMetadataTree;
    private final SchemaChangeValidator schemaChangeValidator;

    private EventSchemaBuilder(String schemaName,
                               FieldHierarchyPolicy fieldHierarchyPolicy,
                               NamingPolicy namingPolicy,
                               DuplicateAddFieldPolicy duplicateAddFieldPolicy,
                               EventValidationPolicy eventValidationPolicy) {

        // The validator is built first because the schema name is checked with it below.
        this.schemaChangeValidator = eventValidationPolicy.getSchemaChangeValidator(fieldHierarchyPolicy, namingPolicy);
        // The tree gets its own change validator from the same validation policy, and the
        // duplicate policy decides what a repeated add of one path does.
        this.fieldMetadataTree = FieldMetadataTree.of(duplicateAddFieldPolicy, eventValidationPolicy.getFieldMetadataTreeChangeValidator());

        // The name is checked before it is stored, so the validator sees it before any field
        // exists.
        this.schemaChangeValidator.validateChange(schemaName);
        this.eventType = schemaName;
    }

    /**
     * Fluent configuration: each setter returns this builder, and each build() makes a new
     * EventSchemaBuilder from the settings at that moment, so one Builder can produce several
     * independent builders.
     */
    public static class Builder {

        /**
         * Defaults: flat fields, strict naming, an exception on duplicate adds and validation
         * switched on; any setter not called keeps its default.
         */
        private FieldHierarchyPolicy fieldHierarchyPolicy = FieldHierarchyPolicy.FLAT;
        private NamingPolicy namingPolicy = NamingPolicy.STRICT;
        private DuplicateAddFieldPolicy duplicateAddFieldPolicy = DuplicateAddFieldPolicy.EXCEPTION;
        private EventValidationPolicy eventValidationPolicy = EventValidationPolicy.ENABLED;

        private final String schemaName;

        private Builder(String schemaName) {
            this.schemaName = schemaName;
        }

        public static Builder of(String schemaName) {
            return new Builder(schemaName);
        }

        public Builder setFieldHierarchyPolicy(FieldHierarchyPolicy fieldHierarchyPolicy) {
            this.fieldHierarchyPolicy = fieldHierarchyPolicy;
            return this;
        }

        public Builder setNamingPolicy(NamingPolicy namingPolicy) {
            this.namingPolicy = namingPolicy;
            return this;
        }

        public Builder setDuplicateAddFieldPolicy(DuplicateAddFieldPolicy duplicateAddFieldPolicy) {
            this.duplicateAddFieldPolicy = duplicateAddFieldPolicy;
            return this;
        }

        public Builder setEventValidationPolicy(EventValidationPolicy eventValidationPolicy) {
            this.eventValidationPolicy = eventValidationPolicy;
            return this;
        }

        public EventSchemaBuilder build() {
            return new EventSchemaBuilder(schemaName,
                    fieldHierarchyPolicy,
                    namingPolicy,
                    duplicateAddFieldPolicy,
                    eventValidationPolicy);
        }
    }

    /**
     * A builder for schemas derived from queries: nothing is validated, fields may nest, any name
     * is accepted and a field added twice is kept once.
     */
    public static EventSchemaBuilder getNonValidatingBuilder(String schemaName) {
        return Builder.of(schemaName)
                .setEventValidationPolicy(EventValidationPolicy.DISABLED)
                .setFieldHierarchyPolicy(FieldHierarchyPolicy.ALLOW_CHILDREN)
                .setNamingPolicy(NamingPolicy.LENIENT)
                .setDuplicateAddFieldPolicy(DuplicateAddFieldPolicy.WARN)
                .build();
    }

    public void addField(QualifiedName fieldPath, EventFieldType fieldType) {
        // A null attribute map is passed through to AddFieldSchemaChange unchanged.
        addField(fieldPath, fieldType, null);
    }

    public void addField(QualifiedName fieldPath, EventFieldType fieldType, Map<FieldAttribute, FieldAttributeValue> attributes) {
        addField(AddFieldSchemaChange.of(fieldPath, fieldType, attributes));
    }

    public void addField(String fieldName, EventFieldType fieldType) {
        // A null parent makes the field top-level.
        addField(null, fieldName, fieldType);
    }

    public void addField(String fieldName, EventFieldType fieldType, Map<FieldAttribute, FieldAttributeValue> attributes) {
        addField(null, fieldName, fieldType, attributes);
    }

    public void addField(String fullParentFieldName, String fieldName, EventFieldType fieldType) {
        addField(fullParentFieldName, fieldName, fieldType, null);
    }

    public void addField(String fullParentFieldName, String fieldName, EventFieldType fieldType, Map<FieldAttribute, FieldAttributeValue> attributes) {
        // FieldPath joins the parent path and the field name and splits the result into the
        // segments that the QualifiedName is built from.
        addField(QualifiedName.of(FieldPath.of(fullParentFieldName, fieldName).getSplitFieldNames()), fieldType, attributes);
    }

    private void addField(AddFieldSchemaChange addFieldSchemaChange) {
        // Validation runs against the tree as it stands before the change, and the field is added
        // only if validateChange returns normally.
        schemaChangeValidator.validateChange(addFieldSchemaChange, fieldMetadataTree);
        fieldMetadataTree.addField(addFieldSchemaChange);
    }

    public void addFieldAttribute(QualifiedName fieldPath, FieldAttribute attribute, FieldAttributeValue value) {

        // Lookup is case-insensitive, unlike the path a field was added with.
        Optional<FieldMetadata> fieldMetadataOptional = fieldMetadataTree.getFieldMetadata(fieldPath, LookupStrategy.CASE_INSENSITIVE);
        if (!fieldMetadataOptional.isPresent()) {
            // An unknown path fails here; a found field gets the attribute directly on its stored
            // metadata, without passing through the schema change validator.
            throw new ADDLInvalidArgumentException(
                    String.format("Can't find previously added field [%s]", fieldPath));
        }

        fieldMetadataOptional.get().addFieldAttribute(attribute, value);
    }

    /**
     * Change sets are applied in list order, and within each set all adds run first, then all
     * renames, then all deletes. So a set can rename a field it adds, but a field it deletes stays
     * deleted even if the same set also adds it.
     */
    public void applyEventSchemaChangeSet(List<EventSchemaChangeSet> changeSets) {
        for (EventSchemaChangeSet changeSet : changeSets) {
            for (AddFieldSchemaChange addFieldSchemaChange : changeSet.getAddChanges()) {
                addField(addFieldSchemaChange);
            }
            for (RenameFieldSchemaChange renameFieldSchemaChange : changeSet.getRenameChanges()) {
                renameField(renameFieldSchemaChange);
            }
            for (DeleteFieldSchemaChange deleteFieldSchemaChange : changeSet.getDeleteChanges()) {
                deleteField(deleteFieldSchemaChange);
            }
        }
    }

    public void renameField(String oldFieldPath, String newFieldPath) {
        // Both paths are dot-delimited, so "a.b" names field b under a.
        renameField(RenameFieldSchemaChange.of(QualifiedName.fromDotDelimitedString(oldFieldPath),
                QualifiedName.fromDotDelimitedString(newFieldPath)));
    }

    private void renameField(RenameFieldSchemaChange renameFieldSchemaChange) {
        schemaChangeValidator.validateChange(renameFieldSchemaChange, fieldMetadataTree);
        fieldMetadataTree.renameField(renameFieldSchemaChange);
    }

    public void deleteField(String fieldName) {
        deleteField(DeleteFieldSchemaChange.of(QualifiedName.fromDotDelimitedString(fieldName)));
    }

    private void deleteField(DeleteFieldSchemaChange deleteFieldSchemaChange) {
        // Same validate-then-apply order as adding: the tree changes only after the validator
        // accepts the delete.
        schemaChangeValidator.validateChange(deleteFieldSchemaChange, fieldMetadataTree);
        fieldMetadataTree.deleteField(deleteFieldSchemaChange);
    }

    /**
     * Build the supplied {@link FieldMetadata} into an addField operation.
     */
    private void addFieldMetadata(FieldMetadata fieldMetadata, String parentName) {

        // The field is added before its children, so each child's parent already exists in the
        // tree when the child is validated.
        addField(parentName, fieldMetadata.getFieldName(), fieldMetadata.getFieldType(), fieldMetadata.getAttributes());

        List<FieldMetadata> children = fieldMetadata.getChildren();
        // A null or empty child list ends the recursion; otherwise each child uses this field's
        // full name as its parent.
        if (children != null && children.size() > 0) {
            String fullFieldName = FieldPath.getFullFieldName(parentName, fieldMetadata.getFieldName());
            for (FieldMetadata childMetadata : children) {
                addFieldMetadata(childMetadata, fullFieldName);
            }
        }
    }

    private void addFromJsonSchema(JsonNode jsonSchema, String parentName) {

        // Jackson's get returns null for an absent key, so a JSON root without a "schema" section,
        // or a nested "schema" that is missing, fails here.
        if (null == jsonSchema) {
            throw new IllegalArgumentException("Missing expected section in event schema json.");
        }

        // Each entry of the schema object is processed in document order, its key being the field
        // name.
        Iterator<Map.Entry<String, JsonNode>> fields = jsonSchema.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> node = fields.next();
            String fieldName = node.getKey();
            JsonNode curNode = node.getValue();

            addFieldFromJsonAddNode(parentName, fieldName, curNode);
        }
    }

    /**
     * Handles both JSON forms: an object holding "type", optional attribute keys and an optional
     * nested "schema", or a bare string that is just the type name.
     */
    void addFieldFromJsonAddNode(String parentName, String fieldName, JsonNode curNode) {
        if (curNode.getNodeType() == JsonNodeType.OBJECT) {

            // <"add": <fieldName>: {<type>,<fullText>,<childDoc>,...}
            String eventFieldType = curNode.get("type").asText().toLowerCase();
            EventFieldType fieldType = QueryConstants.QUERY_TYPE_NAMES.get(eventFieldType);

            Map<FieldAttribute, FieldAttributeValue> attributes = parseFieldAttributesFromJson(curNode);

            // The parent is added before its nested schema is read, so nested fields always find
            // their parent already present.
            addField(parentName, fieldName, fieldType, attributes);

            // if we have child nodes parent this node to the supplied parent and continue recursively
            JsonNode nestedSchema = curNode.get("schema");
            if (nestedSchema != null) {
                // Nested entries take this field's full name as their parent, so the recursion
                // builds full paths level by level.
                String newParentName = FieldPath.getFullFieldName(parentName, fieldName);
                addFromJsonSchema(nestedSchema, newParentName);
            } // we may not have a nested schema...

        } else {
            // <"add": <fieldName>:<type>>
            String eventFieldType = curNode.textValue().toLowerCase();
            EventFieldType fieldType = QueryConstants.QUERY_TYPE_NAMES.get(eventFieldType);
            addField(parentName, fieldName, fieldType);
        }
    }

    private Map<FieldAttribute, FieldAttributeValue> parseFieldAttributesFromJson(JsonNode nodes) {

        // Stays null when no key of the node is a known attribute name, in which case the field is
        // added with null attributes.
        Map<FieldAttribute, FieldAttributeValue> attributes = null;

        Iterator<String> fieldNames = nodes.fieldNames();
        while (fieldNames.hasNext()) {
            String fieldName = fieldNames.next();
            // Keys not found in QUERY_ATTRIBUTE_NAMES are skipped here.
            if (QueryConstants.QUERY_ATTRIBUTE_NAMES.containsKey(fieldName)) {

                final JsonNode value = nodes.get(fieldName);
                FieldAttribute attribute = QueryConstants.QUERY_ATTRIBUTE_NAMES.get(fieldName);

                if (attributes == null) {
                    attributes = new HashMap<>();
                }

                // FULLTEXT and CHILDDOC are stored as Booleans through Jackson's asBoolean; every
                // other attribute keeps the node's text.
                switch (attribute) {
                    case FULLTEXT:
                    case CHILDDOC:
                        attributes.put(attribute, FieldAttributeValue.of(Boolean.valueOf(value.asBoolean())));
                        break;
                    default:
                        attributes.put(attribute, FieldAttributeValue.of(value.asText()));
                        break;
                }
            }
        }
        return attributes;
    }

    /**
     * Flattens the tree and refuses a schema with no fields by throwing IllegalArgumentException.
     */
    public EventSchema build() {
        Map<QualifiedName, FieldMetadata> metadataLookup = createMetadataLookup();
        if (metadataLookup.size() == 0) {
            throw new IllegalArgumentException("Event schema must have at least one field.");
        }
        return new DefaultEventSchema(eventType, metadataLookup);
    }

    /**
     * Like build, but a builder with no fields gives an empty schema instead of failing.
     */
    public EventSchema buildIfEmpty() {
        return new DefaultEventSchema(eventType, createMetadataLookup());
    }

    private Map<QualifiedName, FieldMetadata> createMetadataLookup() {

        // LinkedHashMap keeps insertion order: each top-level field is followed depth-first by its
        // descendants. For example, a with child a.b, then c, gives the order a, a.b, c.
        final Map<QualifiedName, FieldMetadata> metadataLookup = new LinkedHashMap<>();

        for (FieldMetadata fieldMetadata : fieldMetadataTree.getTopLevelFieldsMetadata()) {
            populateMetadataLookup(metadataLookup, fieldMetadata);
        }

        return metadataLookup;
    }

    private static void populateMetadataLookup(Map<QualifiedName, FieldMetadata> metadataLookup, FieldMetadata fieldMetadata) {

        // Keys are full hierarchical paths, so nested fields that share a leaf name stay distinct;
        // a repeated path would replace the earlier entry.
        metadataLookup.put(fieldMetadata.getHierarchicalPath(), fieldMetadata);
        for (FieldMetadata childFieldMetadata : fieldMetadata.getChildren()) {
            populateMetadataLookup(metadataLookup, childFieldMetadata);
        }
    }

    /**
     * Builds an {@link EventSchemaBuilder} from an existing {@link EventSchema} instance.  This is useful for building a new
     * EventSchema that is mostly the same as an existing schema but with a few minor changes.
     */
    public static EventSchemaBuilder fromEventSchema(EventSchema eventSchema, NamingPolicy namingPolicy, FieldHierarchyPolicy fieldHierarchyPolicy) {

        String eventType = eventSchema.getEventType();
        // Duplicate and validation policies keep their defaults (exception, enabled), so every
        // copied field is validated again under the given naming and hierarchy policies.
        EventSchemaBuilder builder = Builder.of(eventType).setFieldHierarchyPolicy(fieldHierarchyPolicy)
                .setNamingPolicy(namingPolicy)
                .build();

        for (FieldMetadata fieldMetadata : eventSchema.getAllFieldMetadata()) {
            // Only top-level fields start a walk; addFieldMetadata reaches the children itself,
            // and adding them here as well would add them a second time.
            if (fieldMetadata.isTopLevelField()) {
                builder.addFieldMetadata(fieldMetadata, null);
            }
        }

        return builder;
    }

    /**
     * Builds an {@link EventSchemaBuilder} instance from an existing {@link EventSchema}.  This is useful for building a new
     * EventSchema that is mostly the same as an existing schema but with a few minor changes.
     */
    public static EventSchemaBuilder fromEventSchema(EventSchema eventSchema, NamingPolicy namingPolicy) {
        // The hierarchy policy defaults to FLAT.
        return fromEventSchema(eventSchema, namingPolicy, FieldHierarchyPolicy.FLAT);
    }

    /**
     * Builds an {@link EventSchemaBuilder} instance from an existing {@link EventSchema}.  This is useful for building a new
     * EventSchema that is mostly the same as an existing schema but with a few minor changes.
     */
    public static EventSchemaBuilder fromEventSchema(EventSchema eventSchema) {
        // Naming defaults to STRICT, which gives the same policies as a default Builder.
        return fromEventSchema(eventSchema, NamingPolicy.STRICT);
    }

    /**
     * Builds an {@link EventSchemaBuilder} instance from a Json representation of an existing event schema.
     * The json parameter is expected to have a root node like {"eventType":"transactions","schema":{...}}
     */
    public static EventSchemaBuilder fromEventSchema(JsonNode eventSchema) {
        // The "eventType" value, read as text, becomes the schema name.
        String schemaName = eventSchema.get("eventType").asText();
        return fromEventSchema(schemaName, eventSchema);
    }

    /**
     * Builds an {@link EventSchemaBuilder} instance from a JsonNode, and uses the specified schemaName
     * for the name of the event type.  This will ignore any "eventType" property present on the jsonNode.
     */
    public static EventSchemaBuilder fromEventSchema(String schemaName, JsonNode eventSchema) {
        // All default policies apply, so names, hierarchy and duplicates are validated while the
        // JSON is read.
        EventSchemaBuilder builder = Builder.of(schemaName)
                .build();

        // Top-level JSON fields have a null parent.
        builder.addFromJsonSchema(eventSchema.get("schema"), null);

        return builder;
    }
}
