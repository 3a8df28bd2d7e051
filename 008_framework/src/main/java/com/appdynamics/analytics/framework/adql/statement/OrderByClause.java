/*
 * Wraps one OrderBy for a statement, created either directly with of or through a builder.
 * toBuilder copies the current value into a new builder, so the value can be replaced without
 * changing this clause.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.node.OrderBy;
import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
public class OrderByClause {
    private final OrderBy orderBy;

    public static OrderByClause of(final OrderBy orderBy) {
        return new OrderByClause(orderBy);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return newBuilder().setOrderBy(orderBy);
    }

    private OrderByClause(final OrderBy orderBy) {
        this.orderBy = orderBy;
    }

    @Accessors(chain = true)
    public static class Builder {
        private OrderBy orderBy;

        public Builder setOrderBy(OrderBy orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public OrderByClause build() {
            // If setOrderBy was never called, the clause holds null.
            return new OrderByClause(orderBy);
        }
    }
}
