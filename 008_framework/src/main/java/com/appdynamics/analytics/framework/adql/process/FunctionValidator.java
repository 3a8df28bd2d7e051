/*
 * Declares a pluggable check on one query function, seen alongside the whole parsed query and its
 * schema; since it returns void, it can only reject by throwing.
 */
package com.appdynamics.analytics.framework.adql.process;

import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;

public interface FunctionValidator {
    public void validate(QueryFunction function, ParsedQuery parsedQuery, QuerySchema querySchema);
}
