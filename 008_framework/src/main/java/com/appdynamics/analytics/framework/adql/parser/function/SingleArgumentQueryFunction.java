/*
 * Base for aggregations that take a single input, rendering their argument list as just that
 * input's default label.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * An aggregation over its one input, written as name(input).
 */
public abstract class SingleArgumentQueryFunction extends AggregationFunction {

    protected SingleArgumentQueryFunction(String functionName, FunctionArguments functionArguments) {
        super(functionName, functionArguments);
    }

    @Override
    protected List<String> getArgumentsAsStrings() {
        // Only the input is listed; any further positional arguments are left out of the
        // rendering.
        return ImmutableList.of(inputValueReference.getDefaultLabel());
    }
}
