/*
 * Declares a read-only view of one field's metadata within a tree of fields: its name, type and
 * attributes, its parent, children and root, derived paths and nesting depth, JSON output through
 * a caller-supplied Jackson generator, and freezeValues, which yields another read-only view.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface ReadOnlyFieldMetadata {
    String getFieldName();

    EventFieldType getFieldType();

    boolean hasAttributes();

    boolean hasAttribute(FieldAttribute key);

    Map<FieldAttribute, FieldAttributeValue> getCopyOfAttributes();

    boolean attributeIsTrue(FieldAttribute key);

    boolean hasChildren();

    List<FieldMetadata> getChildren();

    boolean hasParent();

    FieldMetadata getParent();

    QualifiedName qualifiedNamePart();

    ReadOnlyFieldMetadata getRootParent();

    boolean isAnyParentAnArray();

    int getLevelOfFieldTree();

    ReadOnlyFieldMetadata getBestMatchingChildFieldMetadata(String namePartToMatch);

    QualifiedName getHierarchicalPath();

    String getLongestNestedPath();

    boolean hasNestedPath();

    void serialize(JsonGenerator g) throws IOException;

    ReadOnlyFieldMetadata freezeValues();
}
