/*
 * Wraps a filter condition so it can sit among the other value references and be visited like
 * them. It always carries a query input context, and Lombok equality covers the filter plus the
 * base check. It has no label or lookup; calling either method throws, so code that derives
 * default labels must not reach it.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.QueryInputContext;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceVisitor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(callSuper = true)
public class FilterReference extends AbstractValueReference {
    private final Filter filter;

    public FilterReference(QueryInputContext queryInputContext, Filter filter) {
        super(queryInputContext);
        this.filter = filter;
    }

    /**
     * Uses QueryInputContext.empty(), so the optional context is present, unlike references built
     * with the no-argument base constructor.
     */
    public static FilterReference fromEmptyQueryInputContext(Filter filter) {
        return new FilterReference(QueryInputContext.empty(), filter);
    }

    /**
     * Because this throws, LabeledReference.defaultLabel and LabeledReference.toFriendlyString
     * both fail on a filter.
     */
    @Override
    public String getDefaultLabel() {
        throw new ADQLIllegalStateException("Operation not supported");
    }

    @Override
    public String getDefaultLookup() {
        throw new ADQLIllegalStateException("Operation not supported");
    }

    @Override
    public <T> T accept(EmptyContextValueReferenceVisitor<T> visitor) {
        return visitor.visitFilterReference(this, EmptyContextValueReferenceVisitor.EmptyContext.INSTANCE);
    }

    @Override
    public <T, Context> T accept(ValueReferenceVisitor<T, Context> visitor, Context context) {
        return visitor.visitFilterReference(this, context);
    }

    @Override
    public String toFriendlyString() {
        return filter.toString();
    }

    @Override
    public ValueReference withQueryInputContext(QueryInputContext queryInputContext) {
        return new FilterReference(queryInputContext, filter);
    }
}
