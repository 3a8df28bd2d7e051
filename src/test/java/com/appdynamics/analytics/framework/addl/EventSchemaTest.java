/*
 * Tests event schemas read from JSON definitions: case-insensitive field lookups, JSON type names
 * mapped to field types, attribute metadata, and stable round trips through string and byte
 * serialisation. It also checks the field metadata tree's case-sensitive and case-insensitive
 * lookups, and which schema changes the naming and hierarchy policies accept. read parses JSON
 * into a builder and builds it. change copies an existing schema into a builder and applies one
 * change set, so a refused change shows up as an exception.
 */
package com.appdynamics.analytics.framework.addl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.analytics.framework.addl.changes.AddFieldSchemaChange;
import com.appdynamics.analytics.framework.addl.exception.ADDLIllegalStateException;
import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.addl.policies.FieldHierarchyPolicy;
import com.appdynamics.analytics.framework.addl.policies.NamingPolicy;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.dto.SerializedEventSchema;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class EventSchemaTest {

    /**
     * Three top-level fields: host, a string with the fulltext attribute; status, an integer; and
     * ts, a date.
     */
    private static final String SCHEMA_JSON =
        "{\"eventType\":\"logs\",\"schema\":{\"host\":{\"type\":\"string\",\"fulltext\":true},\"status\":\"integer\",\"ts\":\"date\"}}";

    private static EventSchema read(String json) throws Exception {
        return EventSchemaBuilder.fromEventSchema(new ObjectMapper().readTree(json)).build();
    }

    /**
     * The builder that results is discarded; only whether applying the change set throws matters.
     */
    private static void change(EventSchema schema, Consumer<EventSchemaChangeSet> changes) {
        EventSchemaChangeSet changeSet = new EventSchemaChangeSet();
        changes.accept(changeSet);
        EventSchemaBuilder.fromEventSchema(schema).applyEventSchemaChangeSet(ImmutableList.of(changeSet));
    }

    @Test
    void aSchemaReadFromJsonAnswersLookupsInAnyCaseAndSurvivesSerialisation() throws Exception {
        EventSchema schema = read(SCHEMA_JSON);
        assertEquals("logs", schema.getEventType());
        // The lookup succeeds with "HOST" although the field is stored as "host".
        assertTrue(schema.containsField(QualifiedName.singleName("HOST")));
        // Normalising returns the stored spelling, so "Host" maps to "host".
        assertEquals(QualifiedName.singleName("host"), schema.normalizeField(QualifiedName.singleName("Host")));
        assertEquals(EventFieldType.NUMBER_INT, schema.getFieldType(QualifiedName.singleName("status")));
        assertTrue(schema.getFieldMetadata(QualifiedName.singleName("host")).attributeIsTrue(FieldAttribute.FULLTEXT));
        // host is a string, so the two numeric entries must be status and ts, meaning the date
        // field counts as numeric here.
        assertEquals(2, schema.getNumericFieldsLookup().size());
        assertThrows(ADDLIllegalStateException.class, () -> schema.getFieldType(QualifiedName.singleName("nope")));

        // Serialise, re-read and serialise again must give identical text, so string serialisation
        // is stable.
        assertEquals(schema.serializeToString(), read(schema.serializeToString()).serializeToString());
        EventSchema fromBytes = DefaultEventSchema.toEventSchema(
            SerializedEventSchema.fromBytes(schema.toSerializedEventSchema().toBytes()));
        ObjectMapper mapper = new ObjectMapper();
        // The byte round trip is compared as JSON trees, which ignores key order and whitespace.
        assertEquals(mapper.readTree(schema.serializeToString()), mapper.readTree(fromBytes.serializeToString()));
    }

    @Test
    void theFieldTreeLooksUpByEitherStrategy() {
        // The parent "Req" must be added as an OBJECT before its child; adding under an unknown
        // parent is refused.
        FieldMetadataTree tree = FieldMetadataTree.of();
        tree.addField(AddFieldSchemaChange.of(QualifiedName.singleName("Req"), EventFieldType.OBJECT));
        tree.addField(AddFieldSchemaChange.of(QualifiedName.of("Req", "Status"), EventFieldType.NUMBER_INT));

        QualifiedName lowerCase = QualifiedName.of("req", "status");
        // The stored names are "Req" and "Status", so the lowercase path misses under
        // case-sensitive lookup and hits under case-insensitive lookup.
        assertFalse(tree.getFieldMetadata(lowerCase, LookupStrategy.CASE_SENSITIVE).isPresent());
        assertEquals(EventFieldType.NUMBER_INT,
            tree.getFieldMetadata(lowerCase, LookupStrategy.CASE_INSENSITIVE).get().getFieldType());
        // isParent finds "req" although the parent was added as "Req".
        assertTrue(tree.isParent(QualifiedName.singleName("req")));
        assertThrows(ADDLInvalidArgumentException.class,
            () -> tree.addField(AddFieldSchemaChange.of(QualifiedName.of("Nope", "x"), EventFieldType.STRING)));
    }

    @Test
    void changesAreValidatedAgainstThePolicies() throws Exception {
        EventSchema schema = read(SCHEMA_JSON);
        // changing a field's type by adding it again, in any case, is refused
        assertThrows(ADDLInvalidArgumentException.class, () -> change(schema, c -> c.addField("Status", EventFieldType.STRING)));
        // Renaming host onto the existing name status is refused.
        assertThrows(ADDLInvalidArgumentException.class, () -> change(schema, c -> c.renameField("host", "status")));
        // Deleting a field the schema lacks is refused.
        assertThrows(ADDLInvalidArgumentException.class, () -> change(schema, c -> c.deleteField("nope")));
        // The default naming policy refuses a hyphen in a field name.
        assertThrows(ADDLInvalidArgumentException.class, () -> change(schema, c -> c.addField("bad-name", EventFieldType.STRING)));
        // the default hierarchy policy is flat
        assertThrows(ADDLInvalidArgumentException.class, () -> read(
            "{\"eventType\":\"logs\",\"schema\":{\"req\":{\"type\":\"object\",\"schema\":{\"status\":\"integer\"}}}}"));

        // NamingPolicy.LENIENT and ALLOW_CHILDREN accept what the defaults refuse, so these edits
        // are applied directly to one builder.
        EventSchemaBuilder lenient = EventSchemaBuilder.fromEventSchema(schema, NamingPolicy.LENIENT, FieldHierarchyPolicy.ALLOW_CHILDREN);
        lenient.addField("bad-name", EventFieldType.STRING);
        lenient.renameField("status", "code");
        lenient.deleteField("ts");
        EventSchema changed = lenient.build();
        // host stays first, bad-name is appended, and status, renamed to code, comes out after it;
        // ts is gone. The renamed field therefore moves to the end of the order.
        assertEquals("[host, bad-name, code]", changed.getFields().toString());
    }
}
