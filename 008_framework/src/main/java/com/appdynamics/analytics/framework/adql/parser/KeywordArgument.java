package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.Node;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * This class represents an explicit keyword argument in the query in the format of: key=value
 */
@Getter
@AllArgsConstructor
public class KeywordArgument implements Node {

    /**
     * Every call to getEmpty returns this one shared instance, with a null constant as its value.
     */
    private static final KeywordArgument EMPTY = new KeywordArgument("", ConstantReference.forNull());

    /**
     * Renders as key=value. For example, key "limit" with constant 10 gives "limit=10".
     */
    public String stringValue() {
        return String.format("%s=%s", key, value.getValue());
    }

    public static KeywordArgument getEmpty() {
        return EMPTY;
    }

    private final String key;

    private final ConstantReference value;
}
