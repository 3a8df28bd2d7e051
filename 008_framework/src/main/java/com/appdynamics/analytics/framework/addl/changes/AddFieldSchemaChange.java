/*
 * Describes adding one field to an event schema: its path, type and optional attributes, immutable
 * through Lombok's @Value but left non-final by @NonFinal. Instances come only from the of
 * factories, and the path helpers split fieldPath into the new field's name and, for nested
 * fields, its parent path.
 */
package com.appdynamics.analytics.framework.addl.changes;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldAttribute;
import com.appdynamics.analytics.framework.addl.FieldAttributeValue;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AddFieldSchemaChange implements FieldSchemaChange {
    @NonNull
    private final EventFieldType eventFieldType;

    private final Map<FieldAttribute, FieldAttributeValue> attributes;

    @NonNull
    private final QualifiedName fieldPath;

    public Map<FieldAttribute, FieldAttributeValue> getAttributes() {
        // The field holds the caller's own map, so each call copies it into an ImmutableMap, which
        // rejects null keys or values; null means no attributes were given.
        return attributes == null ? null : ImmutableMap.copyOf(attributes);
    }

    public static AddFieldSchemaChange of(QualifiedName fieldName, EventFieldType eventFieldType) {
        return of(fieldName, eventFieldType, null);
    }

    public static AddFieldSchemaChange of(QualifiedName fieldName,
                                          EventFieldType eventFieldType,
                                          Map<FieldAttribute, FieldAttributeValue> attributes) {
        // Arguments are reordered because the generated constructor follows field declaration
        // order.
        return new AddFieldSchemaChange(eventFieldType,
                                        attributes,
                                        fieldName);
    }

    public String getAddedFieldName() {
        return fieldPath.getLast().getNameAsString();
    }

    public boolean isAddingTopLevelField() {
        return !fieldPath.hasMultiplePaths();
    }

    public Optional<QualifiedName> getParentFieldPath() {
        return isAddingTopLevelField() ? Optional.absent() : Optional.of(fieldPath.parentPath());
    }
}
