/*
 * A function call node with a name, positional arguments and keyword arguments. Positional
 * arguments can be any value reference, kept in order. Keyword arguments map names to constants
 * only. The constructor copies both into immutable collections, so the node cannot change after it
 * is built.
 */
package com.appdynamics.analytics.framework.dto.reference;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

public class SerializedFunction implements SerializedValueReference {

    private static final String FUNCTION_NAME = "name";
    private static final String KEYWORD_ARGUMENTS = "keywordArguments";
    private static final String POSITIONAL_ARGUMENTS = "positionalArguments";

    /**
     * The private fields carry the JSON names directly, so Jackson writes them under "name",
     * "keywordArguments" and "positionalArguments".
     */
    @JsonProperty(FUNCTION_NAME) private final String functionName;
    @JsonProperty(KEYWORD_ARGUMENTS) private final Map<String, SerializedConstantReference> keywordArguments;
    @JsonProperty(POSITIONAL_ARGUMENTS) private final List<SerializedValueReference> positionalArguments;

    @JsonCreator
    public SerializedFunction(@JsonProperty(FUNCTION_NAME) String name,
                              @JsonProperty(POSITIONAL_ARGUMENTS) List<SerializedValueReference> positionalArguments,
                              @JsonProperty(KEYWORD_ARGUMENTS) Map<String, SerializedConstantReference> keywordArguments) {
        // The name is stored without any check, so a null name is accepted.
        this.functionName = name;
        // Guava's copyOf fails with NullPointerException on a null list or map or on null entries,
        // so both argument collections must be present, even if empty; the map copy keeps the
        // source's iteration order.
        this.positionalArguments = ImmutableList.copyOf(positionalArguments);
        this.keywordArguments = ImmutableMap.copyOf(keywordArguments);
    }

    @Override
    public <T, Context> T accept(SerializedValueReferenceVisitor<T, Context> visitor, Context context) {
        return visitor.visit(this, context);
    }

    public String getFunctionName() {
        return functionName;
    }

    public Map<String, SerializedConstantReference> getKeywordArguments() {
        return keywordArguments;
    }

    public List<SerializedValueReference> getPositionalArguments() {
        return positionalArguments;
    }
}
