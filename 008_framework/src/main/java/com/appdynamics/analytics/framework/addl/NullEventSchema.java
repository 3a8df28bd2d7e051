/*
 * Provides one shared placeholder EventSchema that stands in for an absent schema and refuses all
 * use: every method throws an illegal-state exception instead of returning a value. Callers can
 * keep a non-null schema reference and test for the placeholder by identity against instance(),
 * while any accidental query fails at once rather than yielding empty results.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.addl.exception.ADDLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.dto.SerializedEventSchema;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class NullEventSchema implements EventSchema {

    /**
     * Created eagerly when the class is initialised; with the private constructor it is the only
     * instance, so reference equality identifies the placeholder.
     */
    private static final EventSchema INSTANCE = new NullEventSchema();

    /**
     * Returns the same object on every call.
     */
    public static EventSchema instance() {
        return INSTANCE;
    }

    @Override
    public String getEventType() {
        // Every schema query fails the same way, so a code path that reaches the placeholder
        // cannot go on with made-up field data.
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public boolean containsField(QualifiedName field) {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public QualifiedName normalizeField(QualifiedName field) {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public Collection<QualifiedName> getFields() {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public EventFieldType getFieldType(QualifiedName field) {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public FieldMetadata getFieldMetadata(QualifiedName field) {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public Collection<FieldMetadata> getAllFieldMetadata() {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public Set<QualifiedName> getNumericFieldsLookup() {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public Set<QualifiedName> getStringFieldsLookup() {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public Map<EventFieldType, Set<QualifiedName>> getFieldTypeNameLookup() {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public String serializeToString() {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    @Override
    public String serializeToString(boolean pretty) {
        throw new ADQLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    /**
     * Unlike the other methods this one throws ADDLIllegalStateException rather than
     * ADQLIllegalStateException, so a caller that catches only the latter will not catch a failure
     * here.
     */
    @Override
    public SerializedEventSchema toSerializedEventSchema() {
        throw new ADDLIllegalStateException("Methods can not be called on the null EventSchema");
    }

    private NullEventSchema() {
        // prevent direct construction
    }
}
