/*
 * Wraps another EventSchema and answers every schema call by passing it unchanged to that wrapped
 * schema, returning its result and letting its exceptions through. A subclass overrides only the
 * calls whose behaviour it wants to change and reaches the wrapped schema through delegate() for
 * the rest. No other state is kept, so the wrapper reports whatever the delegate reports at the
 * moment of each call.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.dto.SerializedEventSchema;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ForwardingEventSchema implements EventSchema {

    /**
     * Fixed at construction; the constructor does not check it, so a null delegate surfaces as a
     * NullPointerException only on the first forwarded call.
     */
    private final EventSchema delegate;

    public ForwardingEventSchema(EventSchema delegate) {
        this.delegate = delegate;
    }

    /**
     * Protected so that subclass overrides can still call through to the wrapped schema.
     */
    protected EventSchema delegate() {
        return delegate;
    }

    @Override
    public String getEventType() {
        return delegate.getEventType();
    }

    @Override
    public boolean containsField(QualifiedName field) {
        return delegate.containsField(field);
    }

    @Override
    public QualifiedName normalizeField(QualifiedName field) {
        return delegate.normalizeField(field);
    }

    @Override
    public Collection<QualifiedName> getFields() {
        return delegate.getFields();
    }

    @Override
    public EventFieldType getFieldType(QualifiedName field) {
        return delegate.getFieldType(field);
    }

    @Override
    public FieldMetadata getFieldMetadata(QualifiedName field) {
        return delegate.getFieldMetadata(field);
    }

    @Override
    public Collection<FieldMetadata> getAllFieldMetadata() {
        return delegate.getAllFieldMetadata();
    }

    @Override
    public Set<QualifiedName> getNumericFieldsLookup() {
        return delegate.getNumericFieldsLookup();
    }

    @Override
    public Set<QualifiedName> getStringFieldsLookup() {
        return delegate.getStringFieldsLookup();
    }

    @Override
    public Map<EventFieldType, Set<QualifiedName>> getFieldTypeNameLookup() {
        return delegate.getFieldTypeNameLookup();
    }

    @Override
    public String serializeToString() {
        return delegate.serializeToString();
    }

    @Override
    public SerializedEventSchema toSerializedEventSchema() {
        return delegate.toSerializedEventSchema();
    }

    @Override
    public String serializeToString(boolean pretty) {
        return delegate.serializeToString(pretty);
    }

}
