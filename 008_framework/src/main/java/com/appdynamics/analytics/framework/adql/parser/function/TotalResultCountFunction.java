/*
 * Represents the argument-less totalResultCount aggregation, which reports a count as an integer
 * field. Calls go through from(), which rejects any arguments and returns one shared instance, so
 * every parsed occurrence is the same object. The superclass receives a single all-field argument
 * at construction. getFunctionArguments, getArgumentsAsStrings and getFullField instead present
 * the function as taking no arguments.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

/**
 * Returns the total number of results of the query.
 */
public class TotalResultCountFunction extends AggregationFunction {

    /**
     * Bounds 0 and 0, exposed through argumentValidator(); from() checks for arguments itself.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR =
            new ArgumentValidator(0, 0, "totalResultCount");

    // only a single instance of this class should ever be constructed.
    private final static TotalResultCountFunction INSTANCE = new TotalResultCountFunction();

    private TotalResultCountFunction() {
        // The superclass gets the all-field reference as its one argument, while
        // getFunctionArguments reports an empty list to callers.
        super(
                "totalResultCount",
                FunctionArguments.fromSingleArgument(FieldReference.allField())
        );
    }

    public static TotalResultCountFunction from(FunctionArguments functionArguments) {
        // For example, totalResultCount(x) fails here, while totalResultCount() falls through to
        // the shared instance.
        if (!functionArguments.isEmpty()) {
            throw new ADQLInvalidArgumentException(
                    "totalResultCount function does not accept arguments"
            );
        }
        return from();
    }

    public static TotalResultCountFunction from() {
        // Returns the same object on every call.
        return INSTANCE;
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        return FieldMetadata.from(getFunctionName(), EventFieldType.NUMBER_INT);
    }

    @Override
    public FunctionArguments getFunctionArguments() {
        // Overrides the all-field argument given to the constructor, so consumers see no
        // arguments.
        return FunctionArguments.EMPTY;
    }

    @Override
    protected List<String> getArgumentsAsStrings() {
        return ImmutableList.of();
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        // no-op, arguments are always valid
    }

    @Override
    protected Set<EventFieldType> allowedInputTypes() {
        // Every event field type is allowed.
        return EventFieldType.ALL_EVENT_FIELD_TYPES;
    }

    @Override
    protected ArgumentValidator argumentValidator() {
        return ARGUMENT_VALIDATOR;
    }

    @Override
    public String getFullField() {
        // Yields "totalResultCount()" with empty parentheses, matching the empty argument list.
        return getFunctionName() + "()";
    }

    /**
     * Returns the result of the visitor method for this function
     *
     * @param <T>       the return type of the visitor
     * @param <Context> the context (state) passed through the visitor
     */
    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitTotalResultCountFunction(this, context);
    }

}
