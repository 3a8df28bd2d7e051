/*
 * Models one node of an event schema tree: a field name, a type, a map of attribute values, a
 * parent link and an ordered child list. Nodes are made through Builder or the static from
 * factories, then grown by addChildFieldMetadata, addFieldAttribute and renameFieldName.
 * freezeValues locks a node by turning its collections into immutable copies, after which every
 * mutator throws. Read methods walk parent links upward to build dotted paths, depth and
 * nested-document paths, or scan children to resolve names. serialize writes the subtree
 * recursively as JSON.
 */
package com.appdynamics.analytics.framework.addl;

import static com.appdynamics.analytics.framework.QueryConstants.FIELD_ATTRIBUTE_NAMES;
import static com.appdynamics.analytics.framework.QueryConstants.FIELD_TYPE_NAMES;
import static com.appdynamics.analytics.framework.addl.LookupStrategy.CASE_SENSITIVE;

import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Represents the field information of an addl event. An add event can contain multiple attributes. Each attribute can have a value (example indexedvalue etc.) and can be boolean (example alwaysindexed).
 *
 */
public class FieldMetadata implements ReadOnlyFieldMetadata {
    private static final String PARENT_NAME = "parent";
    private static final String FIELD_NAME = "fieldName";
    private static final String FIELD_TYPE_NAME = "fieldType";
    /**
     * Not final because renameFieldName replaces it.
     */
    private String fieldName;
    private final EventFieldType fieldType;
    /**
     * Starts as the builder's HashMap and becomes an ImmutableMap in freezeValues. Values may hold
     * a String or a Boolean; attributeIsTrue handles both.
     */
    private Map<FieldAttribute, FieldAttributeValue> attributes;
    private FieldMetadata parent;
    /**
     * Excluded from JSON, so the JSON creator rebuilds only name, type and parent. A deserialized
     * parent therefore does not list this field among its children.
     */
    @JsonIgnore
    private List<FieldMetadata> children;
    /**
     * Moves one way, from MUTABLE to IMMUTABLE, in freezeValues; every mutator checks it first.
     */
    private MutabilityState mutabilityState;

    private FieldMetadata(
            final String fieldName,
            final EventFieldType fieldType,
            final Map<FieldAttribute, FieldAttributeValue> attributes,
            final List<FieldMetadata> children,
            final FieldMetadata parent) {
        // Runs before any field is assigned, so an invalid combination of type and children leaves
        // no object behind.
        validate(fieldType, children);
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.attributes = attributes;
        this.children = children;
        this.parent = parent;
        this.mutabilityState = MutabilityState.MUTABLE;
    }

    /**
     * A null type is accepted with children; only a non-empty list on a type whose
     * supportsChildren is false throws. Children added later through addChildFieldMetadata are not
     * re-checked here.
     */
    private void validate(EventFieldType fieldType, List<FieldMetadata> children) {
        if (!children.isEmpty()) {
            if (fieldType != null && !fieldType.supportsChildren()) {
                throw new ADDLInvalidArgumentException("Field cannot have children");
            }
        }
    }

    public static FieldMetadata from(String fieldName, EventFieldType fieldType) {
        return Builder.newBuilder()
            .setFieldName(fieldName)
            .setFieldType(fieldType)
            .build();
    }

    /**
     * Jackson calls this with the parent deserialized recursively. setParent only stores the link
     * and does not add this field to the parent's children.
     */
    @JsonCreator
    public static FieldMetadata from(
            @JsonProperty(FIELD_NAME) String fieldName,
            @JsonProperty(FIELD_TYPE_NAME) EventFieldType fieldType,
            @JsonProperty(PARENT_NAME) FieldMetadata parent) {
        return Builder.newBuilder()
                .setFieldName(fieldName)
                .setFieldType(fieldType)
                .setParent(parent)
                .build();
    }

    @JsonIgnore
    @Override
    public ReadOnlyFieldMetadata freezeValues() {
        // Setting the state before recursing ends the cycle: the parent freezes its children,
        // which call back to this node and find it already IMMUTABLE. Freezing any node thus
        // freezes its ancestors, its descendants and, through each ancestor, their other
        // descendants.
        if (mutabilityState == MutabilityState.MUTABLE) {
            mutabilityState = MutabilityState.IMMUTABLE;
            attributes = ImmutableMap.copyOf(attributes);
            children = ImmutableList.copyOf(children);
            if (hasParent()) {
                parent.freezeValues();
            }
            // Iterates a copy taken through getChildren from the just-frozen list.
            for (FieldMetadata child : getChildren()) {
                child.freezeValues();
            }
        }
        return this;
    }

    @JsonIgnore
    @Override
    public List<FieldMetadata> getChildren() {
        // Returns a fresh immutable copy on each call, so callers can neither change the tree
        // through it nor see later additions. Guava's copyOf rejects null elements.
        return ImmutableList.copyOf(children);
    }

    @JsonIgnore
    public Optional<FieldMetadata> getChildFieldMetadata(QualifiedName fieldName, LookupStrategy lookupStrategy) {
        Optional<FieldMetadata> childFieldMetadata = Optional.empty();
        // A null type is treated like a container and searched; any other type that cannot have
        // children returns empty without scanning.
        if (fieldType != null && !fieldType.supportsChildren()) {
            return childFieldMetadata;
        }

        for (FieldMetadata child : children) {
            // Compares each child's single-part name with the given name using the strategy; the
            // first match in insertion order wins.
            if (lookupStrategy.isEqual(child.qualifiedNamePart(), fieldName)) {
                return Optional.of(child);
            }
        }

        return Optional.empty();
    }

    @JsonIgnore
    @Override
    public boolean hasParent() {
        return getParent() != null;
    }

    @JsonIgnore
    public boolean isTopLevelField() {
        return !hasParent();
    }

    @JsonIgnore
    @Override
    public ReadOnlyFieldMetadata getRootParent() {
        // Returns this node itself when it has no parent.
        FieldMetadata fieldMetadata = this;
        while (fieldMetadata.hasParent()) {
            fieldMetadata = fieldMetadata.getParent();
        }
        return fieldMetadata;
    }

    @JsonIgnore
    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @JsonIgnore
    @Override
    public boolean hasAttributes() {
        return (attributes != null && !attributes.isEmpty());
    }

    @JsonIgnore
    @Override
    public boolean hasAttribute(final FieldAttribute attribute) {
        return this.hasAttributes() && attributes.containsKey(attribute);
    }

    @JsonIgnore
    @Override
    public Map<FieldAttribute, FieldAttributeValue> getCopyOfAttributes() {
        return ImmutableMap.copyOf(attributes);
    }

    @JsonIgnore
    @Override
    public boolean attributeIsTrue(final FieldAttribute fieldAttribute) {
        final boolean attributeIsTrue;

        if (!hasAttribute(fieldAttribute)){
            attributeIsTrue = false;
        }
        else {
            // A String value comes from the JSON creator and is read with BooleanUtils.toBoolean,
            // so "true" or "yes" in any case gives true, while "false" or "abc" gives false.
            // Otherwise only a Boolean TRUE value counts.
            Object value = attributes.get(fieldAttribute).getValue();
            if (value instanceof String) {
                attributeIsTrue = BooleanUtils.toBoolean((String)value);
            }
            else {
                attributeIsTrue = Objects.equals(Boolean.TRUE, attributes.get(fieldAttribute).getValue());
            }
        }

        return attributeIsTrue;
    }

    @JsonIgnore
    @Override
    public boolean isAnyParentAnArray() {
        // Starts at the parent, so a field that is itself an ARRAY but sits under no array returns
        // false.
        FieldMetadata parent = getParent();
        while (parent != null) {
            if (parent.getFieldType() == EventFieldType.ARRAY) {
                return true;
            }

            parent = parent.getParent();
        }

        return false;
    }

    @JsonIgnore
    @Override
    public int getLevelOfFieldTree() {
        //count how many levels of parents this field metadata object has
        FieldMetadata fieldMetadata = this;
        // For example, a field reached by classes.student.name has two parents and gives 2; a
        // top-level field gives 0.
        int i = 0;
        while(fieldMetadata.hasParent()) {
            i++;
            fieldMetadata = fieldMetadata.getParent();
        }
        return i;
    }

    @JsonIgnore
    @Override
    public ReadOnlyFieldMetadata getBestMatchingChildFieldMetadata(String fieldName) {
        // A null type also fails both comparisons and returns null.
        if (fieldType != EventFieldType.ARRAY && fieldType != EventFieldType.OBJECT) {
            return null;
        }

        // The first child matches whose name either equals fieldName ignoring case, or is a strict prefix of
        // fieldName (the longer name may have been split into nested field metadata components).
        for (FieldMetadata childMetadata:children) {
            String childFieldName = childMetadata.getFieldName();
            if (childFieldName.equalsIgnoreCase(fieldName)) {
                return childMetadata;
            }

            // The prefix test is case-sensitive while the equality test is not. Order matters:
            // with children "a" then "ab", looking up "ab" returns "a", because it is a strict
            // prefix seen first.
            if (fieldName.startsWith(childFieldName) && fieldName.length() > childFieldName.length()) {
                return childMetadata;
            }
        }

        return null;
    }

    @JsonIgnore
    @Override
    public QualifiedName getHierarchicalPath() {
        return findHierarchicalPath(this);
    }

    @JsonIgnore
    @Override
    public QualifiedName qualifiedNamePart() {
        return QualifiedName.singleName(fieldName);
    }

    private static QualifiedName findHierarchicalPath(final ReadOnlyFieldMetadata current) {
        // The recursion reaches the root first and appends each part on the way back, so root
        // "classes" with child "student" yields classes.student.
        if (current == null) return QualifiedName.empty();
        final QualifiedName prefix = findHierarchicalPath(current.getParent());
        return prefix.add(current.qualifiedNamePart());
    }

    /**
     * Returns the longest path to obtain nested documents: the hierarchical path of the nearest field, starting
     * with this one and walking toward the root, whose "childdoc" field attribute is true.
     *
     * For example, an index with a nested path of "classes.student" can be defined as:
     *
     *      . {
     *      .   "addl" : {
     *      .     "indexedfields": {
     *      .       "schema" : {
     *      .         "classes" : "object",
     *      .         "classes.student" : {
     *      .           "type" : "array",
     *      .           "attributes" : {"childdoc" : true }
     *      .         }
     *      .       }
     *      .     }
     *      .   }
     *      . }
     *
     * @return null if no field on the way to the root has the "childdoc" attribute set, otherwise the
     * hierarchical path of the nearest such field.
     */
    @JsonIgnore
    @Override
    public String getLongestNestedPath() {
        ReadOnlyFieldMetadata current = this;
        while(current != null) {
            if(current.attributeIsTrue(FieldAttribute.CHILDDOC)) {
                return current.getHierarchicalPath().getNameAsString();
            }
            current = current.getParent();
        }
        return null;
    }

    @JsonIgnore
    @Override
    public boolean hasNestedPath() {
        // Uses the same upward walk as getLongestNestedPath, and is true exactly when that method
        // would return a non-null path.
        ReadOnlyFieldMetadata current = this;
        while(current != null) {
            if(current.attributeIsTrue(FieldAttribute.CHILDDOC)) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    /**
     * Serializes this field to JSON.  An examplar return value would be:
     *
     *      . "fieldname" : {
     *      .     "type" : "string",
     *      .     "sortable" : "true",
     *      .     "alwaysindexed" : "true"
     *      . }
     */
    @JsonIgnore
    @Override
    public void serialize(JsonGenerator generator) throws IOException {
        // A leaf without attributes uses the short form "name": "type", with the type name looked
        // up in FIELD_TYPE_NAMES.
        if (!hasChildren() && !hasAttributes()) {
            generator.writeStringField(getFieldName(), FIELD_TYPE_NAMES.get(getFieldType()));
        } else {
            generator.writeObjectFieldStart(getFieldName());
            generator.writeStringField("type", FIELD_TYPE_NAMES.get(getFieldType()));
            if (hasAttributes()) {
                for (Map.Entry<FieldAttribute, FieldAttributeValue> attr : attributes.entrySet()) {
                    // Every attribute is written as a string through toString, so a Boolean TRUE
                    // becomes "true".
                    generator.writeStringField(FIELD_ATTRIBUTE_NAMES.get(attr.getKey()), attr.getValue().getValue().toString());
                }
            }
            if (hasChildren()) {
                // Children nest under a "schema" object and recurse, mirroring the input format
                // shown for getLongestNestedPath.
                generator.writeObjectFieldStart("schema");
                for (FieldMetadata metadata : children) {
                    metadata.serialize(generator);
                }
                generator.writeEndObject();
            }
            generator.writeEndObject();
        }
    }

    @JsonIgnore
    public void addChildFieldMetadata(final FieldMetadata childFieldMetadata) {
        mutabilityState.throwIfImmutable();

        // The parent link is set here, so callers need not set it. Duplicate names and the
        // supportsChildren rule are left to callers such as FieldMetadataTree.addField, which runs
        // its validator first.
        childFieldMetadata.parent = this;
        children.add(childFieldMetadata);
    }

    @JsonIgnore
    public void deleteChildFieldMetadata(QualifiedName fieldName) {
        mutabilityState.throwIfImmutable();

        // Lookup is case-sensitive, a missing name does nothing, and the removed child keeps its
        // parent link. List.remove matches through equals, which compares name, type and
        // attributes.
        Optional<FieldMetadata> childWithName = getChildFieldMetadata(fieldName, CASE_SENSITIVE);
        if (childWithName.isPresent()) {
            children.remove(childWithName.get());
        }
    }

    @JsonIgnore
    public void addFieldAttribute(FieldAttribute attribute, FieldAttributeValue value) {
        mutabilityState.throwIfImmutable();

        // Creates a mutable map only when none exists. After freezing, this point is never reached
        // because the state check throws first.
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        attributes.put(attribute, value);
    }

    @JsonIgnore
    public void renameFieldName(QualifiedName newFieldName) {
        mutabilityState.throwIfImmutable();

        // The whole name is stored as one string, so callers pass a single-part name;
        // FieldMetadataTree passes the last part of the new path.
        this.fieldName = newFieldName.getNameAsString();
    }

    @Override
    public boolean equals(final Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }

        final FieldMetadata other = (FieldMetadata) otherObject;

        // Parent and children are left out, so equal fields under different parents compare equal.
        // List.remove in deleteChildFieldMetadata and Multimap.remove in the tree match entries
        // through this equality.
        return Objects.equals(fieldName, other.fieldName)
                && Objects.equals(fieldType, other.fieldType)
                && Objects.equals(attributes, other.attributes);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent.
        return Objects.hash(fieldName, fieldType, attributes);
    }

    public Builder toBuilder() {
        return Builder.toBuilder(this);
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public EventFieldType getFieldType() {
        return fieldType;
    }

    public Map<FieldAttribute, FieldAttributeValue> getAttributes() {
        return attributes;
    }

    @Override
    public FieldMetadata getParent() {
        return parent;
    }

    /**
     * Uses constant-specific bodies: MUTABLE allows every change, while IMMUTABLE throws
     * IllegalStateException from each mutator.
     */
    private enum MutabilityState {
        MUTABLE {
            @Override
            void throwIfImmutable() {}
        },
        IMMUTABLE {
            @Override
            void throwIfImmutable() {
                throw new IllegalStateException("Attempted to modify locked FieldMetadata");
            }
        };

        abstract void throwIfImmutable();
    }

    /**
     * Collects values for the private constructor. Name, type and parent default to null;
     * attributes and children default to empty mutable collections.
     */
    public static class Builder {

        private String fieldName;
        private EventFieldType fieldType;
        private Map<FieldAttribute, FieldAttributeValue> attributes;
        private FieldMetadata parent;
        private List<FieldMetadata> children;

        private Builder() {
            attributes = new HashMap<>();
            parent = null;
            children = new ArrayList<>();
        }

        private static Builder toBuilder(FieldMetadata fieldMetadata) {
            // Copies attributes and children into the builder's own collections, but the child and
            // parent objects are shared. The children's parent links still point to the original
            // field, not the copy.
            return newBuilder()
                    .setFieldName(fieldMetadata.getFieldName())
                    .setFieldType(fieldMetadata.getFieldType())
                    .setAttributes(fieldMetadata.getAttributes())
                    .setChildren(fieldMetadata.getChildren())
                    .setParent(fieldMetadata.getParent());

        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setFieldName(String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

        public Builder setFieldType(EventFieldType fieldType) {
            this.fieldType = fieldType;
            return this;
        }

        public Builder setAttributes(Map<? extends FieldAttribute, ? extends FieldAttributeValue> attributes) {
            // Clears first, so a call replaces the map instead of merging into it; null leaves the
            // map empty.
            this.attributes.clear();
            if (attributes != null) {
                this.attributes.putAll(attributes);
            }
            return this;
        }

        public Builder setChildren(Collection<? extends FieldMetadata> children) {
            // Unlike setAttributes, this does not accept a null collection: addAll throws
            // NullPointerException.
            this.children.clear();
            this.children.addAll(children);

            return this;
        }

        public Builder setParent(FieldMetadata parent) {
            this.parent = parent;
            return this;
        }

        public FieldMetadata build() {
            // Hands over the builder's own map and list without copying, so the builder should not
            // be reused after build; later setter calls would change the built field's
            // collections.
            return new FieldMetadata(fieldName, fieldType, attributes, children, parent);
        }
    }

}
