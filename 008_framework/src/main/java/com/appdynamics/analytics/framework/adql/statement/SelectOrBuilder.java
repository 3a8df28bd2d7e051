package com.appdynamics.analytics.framework.adql.statement;

import java.util.List;

/**
 * Used to read the data from a Raw Select or Aggregation Select Clause without
 * having to build() these clauses
 */
public interface SelectOrBuilder {
    /**
     * Clauses and their builders both return immutable lists here, so Statement.Builder can read
     * from either.
     */
    List<SelectField> getSelectFields();
}
