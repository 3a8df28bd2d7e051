/*
 * Base class for value references. It carries an optional query input context and defines an
 * equality that ignores that context. Subclasses add their own fields and use canEqual to keep
 * equality symmetric across the class hierarchy.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.parser.node.QueryInputContext;
import com.google.common.base.Optional;

public abstract class AbstractValueReference implements ValueReference {
    private final Optional<QueryInputContext> queryInputContext;

    /**
     * With this constructor the context is absent, not merely empty.
     */
    protected AbstractValueReference() {
        queryInputContext = Optional.absent();
    }

    @SuppressWarnings("SameParameterValue")
    protected AbstractValueReference(QueryInputContext queryInputContext) {
        this.queryInputContext = Optional.of(queryInputContext);
    }

    @Override
    public Optional<QueryInputContext> getQueryInputContext() {
        return queryInputContext;
    }

    // The query input context takes no part in equality
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AbstractValueReference)) {
            return false;
        }
        AbstractValueReference other = (AbstractValueReference) o;
        // Asks the other object whether it accepts this one, so a subclass that overrides canEqual
        // refuses equality with plain base instances.
        return other.canEqual(this);
    }

    protected boolean canEqual(Object other) {
        return other instanceof AbstractValueReference;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with an equals that compares no fields; subclasses mix
        // in their own fields.
        return 1;
    }
}
