/*
 * Wraps a query function call as a value reference, delegating its label, default lookup and
 * friendly text to the QueryFunction. Lombok equality covers the function plus the base check, and
 * both accept methods route to visitFunctionReference.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.QueryInputContext;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceVisitor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class FunctionReference extends AbstractValueReference {
    private final QueryFunction queryFunction;

    public FunctionReference(QueryFunction queryFunction) {
        this.queryFunction = queryFunction;
    }

    private FunctionReference(QueryInputContext queryInputContext, QueryFunction queryFunction) {
        super(queryInputContext);
        this.queryFunction = queryFunction;
    }

    /**
     * The full field text becomes the default label that LabeledReference.defaultLabel assigns,
     * which is what AggregationTree matches ORDER BY names against.
     */
    @Override
    public String getDefaultLabel() {
        return queryFunction.getFullField();
    }

    /**
     * The lookup is taken from the function separately from the label rather than reusing it.
     */
    @Override
    public String getDefaultLookup() {
        return queryFunction.getDefaultLookup();
    }

    @Override
    public <T> T accept(EmptyContextValueReferenceVisitor<T> visitor) {
        return visitor.visitFunctionReference(this, EmptyContextValueReferenceVisitor.EmptyContext.INSTANCE);
    }

    @Override
    public <T, Context> T accept(ValueReferenceVisitor<T, Context> visitor, Context context) {
        return visitor.visitFunctionReference(this, context);
    }

    @Override
    public String toString() {
        return "FunctionReference{" +
            "queryFunction=" + queryFunction +
            '}';
    }

    @Override
    public String toFriendlyString() {
        return getDefaultLabel();
    }

    /**
     * The public constructor leaves the context absent, so this method is the only way to attach
     * one.
     */
    @Override
    public ValueReference withQueryInputContext(QueryInputContext queryInputContext) {
        return new FunctionReference(queryInputContext, queryFunction);
    }
}
