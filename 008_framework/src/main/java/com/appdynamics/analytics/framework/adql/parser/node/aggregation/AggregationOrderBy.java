/*
 * Binds one ORDER BY item to the lookup reference of the select item it matched, and answers
 * ordering questions by delegating to the OrderBy's order info and to the reference's path and
 * value. AggregationTree.getLookupPathToOrderBy creates these and groups them under the bucket
 * path they sort.
 */
package com.appdynamics.analytics.framework.adql.parser.node.aggregation;

import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.parser.node.OrderBy;
import com.appdynamics.analytics.framework.adql.parser.node.field.LookupReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;

import java.beans.ConstructorProperties;

public class AggregationOrderBy {
    private final OrderBy orderBy;
    private final LookupReference lookupReference;

    /**
     * Delegates to the order info to choose between the two supplied values, so callers can map
     * the direction onto their own constants without branching.
     */
    public <T> T getOrder(T ascending, T descending) {
        return orderBy.getOrderByInfo().getOrder(ascending, descending);
    }

    /**
     * Relies on LookupPath.equals, so the match is exactly as strict as that class's equality.
     */
    public boolean matchesPath(LookupPath lookupPath) {
        return lookupReference.getLookupPath().equals(lookupPath);
    }

    public boolean isAscending() {
        return orderBy.getOrderByInfo().isAscending();
    }

    /**
     * True when the referenced value holds a metric aggregation anywhere in it, as judged by
     * ValueReferenceUtil.
     */
    public boolean isMetricAggregation() {
        return ValueReferenceUtil.containsMetricAggregation(lookupReference.getValueReference());
    }

    public boolean isAllCount() {
        return lookupReference.getLookupPath().isAllCount();
    }

    public OrderBy getOrderBy() {
        return orderBy;
    }

    public LookupReference getLookupReference() {
        return lookupReference;
    }

    @ConstructorProperties({"orderBy", "lookupReference"})
    public AggregationOrderBy(OrderBy orderBy, LookupReference lookupReference) {
        this.orderBy = orderBy;
        this.lookupReference = lookupReference;
    }
}
