/*
 * Holds one order-by item: the value being sorted, its direction info and the label it prints
 * under.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.OrderByInfo;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Value reference coupled with its desired order by info.
 */
@Data
@AllArgsConstructor
public final class OrderBy implements Node {
    private final ValueReference valueReference;
    private final OrderByInfo orderByInfo;
    private final QualifiedName label;

    public OrderBy withValueReference(ValueReference newValueReference) {
        // Direction and label are kept, so an item whose value was replaced still prints the same
        // way.
        return new OrderBy(newValueReference, orderByInfo, label);
    }

    @Override
    public String toString() {
        // Picks "asc" or "desc" from the order info, so label count sorted descending prints as
        // "count desc".
        String asc = orderByInfo.getOrder("asc", "desc");
        return String.format("%s %s", label, asc);
    }
}
