/*
 * Records pending field additions, renames and deletions as three separate lists, each kept in
 * call order, for EventSchemaBuilder.applyEventSchemaChangeSet to replay. Paths arrive as
 * dot-delimited strings and are stored as QualifiedName values. serializeToString writes the lists
 * as JSON of the form {"add":{name:type},"rename":{old:new},"delete":[name,...]} and leaves out
 * any empty section. The getters return the lists themselves, so changes made through them alter
 * what is applied and serialized.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.QueryConstants;
import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.DeleteFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.changes.RenameFieldSchemaChange;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

public class EventSchemaChangeSet {

    /**
     * One factory is shared by all instances; each serialization creates and closes its own
     * generator.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    private List<AddFieldSchemaChange> addChanges = new LinkedList<>();
    private List<RenameFieldSchemaChange> renameChanges = new LinkedList<>();
    private List<DeleteFieldSchemaChange> deleteChanges = new LinkedList<>();

    public void addField(String fieldName, EventFieldType fieldType) {
        // The path is validated and split on its dots.
        final FieldPath fieldPath = FieldPath.of(fieldName);

        // Added fields carry no attributes; validation of the change waits until the set is
        // applied to a builder.
        addChanges.add(AddFieldSchemaChange.of(QualifiedName.of(fieldPath.getSplitFieldNames()), fieldType));
    }

    public void renameField(String oldFieldPath, String newFieldPath) {
        // Nothing is checked here; the rename is validated only when the set is applied.
        renameChanges.add(RenameFieldSchemaChange.of(QualifiedName.fromDotDelimitedString(oldFieldPath),
                QualifiedName.fromDotDelimitedString(newFieldPath)));
    }

    public void deleteField(String fieldName) {
        deleteChanges.add(DeleteFieldSchemaChange.of(QualifiedName.fromDotDelimitedString(fieldName)));
    }

    public String serializeToString() {
        return serializeToString(false);
    }

    /**
     * Sections are written in a fixed order: add, rename, delete.
     */
    public String serializeToString(boolean pretty) {

        try {
            StringWriter writer = new StringWriter();
            JsonGenerator generator = JSON_FACTORY.createGenerator(writer);
            try {

                if (pretty) {
                    generator.useDefaultPrettyPrinter();
                }

                generator.writeStartObject();

                // An empty list writes no section, so a set with no changes serializes to "{}".
                if (addChanges.size() > 0) {
                    generator.writeObjectFieldStart("add");
                    for (AddFieldSchemaChange addChange : addChanges) {
                        final String fieldName = addChange.getAddedFieldName();
                        // The type is written by its name from FIELD_TYPE_NAMES, giving one
                        // name-to-type pair per add.
                        final String fieldType = QueryConstants.FIELD_TYPE_NAMES.get(addChange.getEventFieldType());
                        generator.writeStringField(fieldName, fieldType);
                    }
                    generator.writeEndObject();
                }

                if (renameChanges.size() > 0) {
                    generator.writeObjectFieldStart("rename");
                    for (RenameFieldSchemaChange renameChange : renameChanges) {
                        final String oldFieldName = renameChange.getOldFieldPath().getNameAsString();
                        final String newFieldName = renameChange.getNewFieldPath().getNameAsString();
                        // Each rename becomes a key for the old full name whose value is the new
                        // full name.
                        generator.writeStringField(oldFieldName, newFieldName);
                    }
                    generator.writeEndObject();
                }

                if (deleteChanges.size() > 0) {
                    generator.writeArrayFieldStart("delete");
                    for (DeleteFieldSchemaChange deleteChange : deleteChanges) {
                        // Deletes are written as an array of full field names.
                        generator.writeString(deleteChange.getFieldPath().getNameAsString());
                    }
                    generator.writeEndArray();
                }
                generator.writeEndObject();
                generator.flush();
            } finally {
                // The generator is closed even when writing fails.
                generator.close();
            }
            return writer.toString();
        } catch (IOException e) {
            // On an IOException the exception message is returned instead of JSON.
            return e.getMessage();
        }
    }

    public List<AddFieldSchemaChange> getAddChanges() {
        // The live list is returned, not a copy.
        return addChanges;
    }

    public List<RenameFieldSchemaChange> getRenameChanges() {
        return renameChanges;
    }

    public List<DeleteFieldSchemaChange> getDeleteChanges() {
        return deleteChanges;
    }

    @Override
    public String toString() {
        return "EventSchemaChangeSet(addChanges=" + this.getAddChanges() + ", renameChanges=" + this.getRenameChanges() + ", deleteChanges=" + this.getDeleteChanges() + ")";
    }
}
