/*
 * Abstract schema that passes schema behaviour through to a wrapped EventSchema and adds renaming,
 * which callers can check for first with mayBeRenamed.
 */
package com.appdynamics.analytics.framework.addl;

import com.appdynamics.analytics.framework.adql.FieldRename;

public abstract class EventServiceSchema extends ForwardingEventSchema {

    public EventServiceSchema(EventSchema delegate) {
        super(delegate);
    }

    public abstract boolean mayBeRenamed();

    public abstract EventServiceSchema rename(FieldRename fieldRename);
}
