/*
 * Sort-direction value with shared ASC and DESC instances; getOrder picks between two
 * caller-supplied values by direction. Equality depends only on the direction, so a newly built
 * OrderByInfo(true) equals ASC.
 */
package com.appdynamics.analytics.framework.adql;

import java.beans.ConstructorProperties;

public final class OrderByInfo {
    private final boolean ascending;

    public static final OrderByInfo ASC = new OrderByInfo(true);
    public static final OrderByInfo DESC = new OrderByInfo(false);

    public <T> T getOrder(T ascendingValue, T descendingValue) {
        return ascending ? ascendingValue : descendingValue;
    }

    public boolean isAscending() {
        return ascending;
    }

    @ConstructorProperties({"ascending"})
    public OrderByInfo(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof OrderByInfo)) {
            return false;
        }
        OrderByInfo other = (OrderByInfo) o;
        return isAscending() == other.isAscending();
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The hash is 59 + 79 = 138 when ascending and 59 + 97 = 156 when descending.
        result = result * PRIME + (isAscending() ? 79 : 97);
        return result;
    }
}
