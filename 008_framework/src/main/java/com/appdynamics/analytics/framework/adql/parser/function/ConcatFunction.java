/*
 * Represents the concat query function. from() checks that at least two positional arguments were
 * given, and the instance keeps them as an immutable list. Later, schema-aware validation requires
 * each argument to be string-typed and rejects any that checkForAllField refuses. The output is
 * always reported as a STRING field named after the function, and visitors reach it through
 * visitConcatFunction.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.stream.Collectors;

@EqualsAndHashCode(callSuper = true)
public class ConcatFunction extends AbstractQueryFunction {
    /**
     * Accepts from two up to Integer.MAX_VALUE positional arguments. The count check runs only in
     * from(), and the constructor is private, so every instance has passed it.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(2, Integer.MAX_VALUE, "concat");

    private ConcatFunction(FunctionArguments functionArguments) {
        super("concat", functionArguments);
        inputStrings = ImmutableList.copyOf(functionArguments.getPositionalArguments());
    }

    private final List<ValueReference> inputStrings;

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        return FieldMetadata.from(getFunctionName(), EventFieldType.STRING);
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        // Arguments are checked in order, and the first failure stops validation. Each type is
        // looked up in the schema rather than read from the reference itself.
        for (ValueReference inputString : inputStrings) {
            ARGUMENT_VALIDATOR.checkForAllField(inputString);
            ARGUMENT_VALIDATOR.validateArgumentType(EventFieldType.STRING, querySchema.getFieldType(inputString));
        }
    }

    @Override
    public List<String> getArgumentsAsStrings() {
        return inputStrings.stream().map(ValueReference::toFriendlyString).collect(Collectors.toList());
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitConcatFunction(this, context);
    }

    public static ConcatFunction from(FunctionArguments functionArguments) {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
        return new ConcatFunction(functionArguments);
    }
}
