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

/**
 * Describes substring(input, start[, count]): the output is always a STRING field, while the input
 * must be a string and the start and optional count must be integers. from() checks the argument
 * count and then picks out the references by position, and validateArgumentTypes checks their
 * types against the query schema. numChars is null when only two arguments are given, and every
 * method that reads it handles that case.
 */
@EqualsAndHashCode(callSuper = true)
public class SubstringFunction extends AbstractQueryFunction
{
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(2, 3, "substring");

    /**
     * First positional argument, the string being cut.
     */
    private final ValueReference inputString;
    private final ValueReference startIndex;
    /**
     * Null when the call has only two positional arguments.
     */
    private final ValueReference numChars;

    private SubstringFunction(FunctionArguments functionArguments, ValueReference inputString, ValueReference startIndex, ValueReference numChars)
    {
        super("substring", functionArguments);
        this.inputString = inputString;
        this.startIndex = startIndex;
        this.numChars = numChars;
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        return FieldMetadata.from(getFunctionName(), EventFieldType.STRING);
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {

        // All three references go to checkForAllField, even when numChars is null.
        ARGUMENT_VALIDATOR.checkForAllField(inputString, startIndex, numChars);

        ARGUMENT_VALIDATOR.validateArgumentType(EventFieldType.STRING, querySchema.getFieldType(inputString));
        ARGUMENT_VALIDATOR.validateArgumentType(EventFieldType.NUMBER_INT, querySchema.getFieldType(startIndex));

        // The count type is only checked when a third argument was supplied.
        if (numChars != null)
        {
            ARGUMENT_VALIDATOR.validateArgumentType(EventFieldType.NUMBER_INT, querySchema.getFieldType(numChars));
        }
    }

    @Override
    public List<String> getArgumentsAsStrings() {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        // Renders two or three entries, matching how many arguments were given.
        builder.add(inputString.toFriendlyString());
        builder.add(startIndex.toFriendlyString());

        if (numChars != null) {
            builder.add(numChars.toFriendlyString());
        }
        return builder.build();
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitSubstringFunction(this, context);
    }


    public static SubstringFunction from(FunctionArguments functionArguments)
    {
        // The count check runs before get(1) indexes the second argument.
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);

        ValueReference inputValueReference =  functionArguments.getFirst();
        ValueReference startIndex = functionArguments.getPositionalArguments().get(1);
        ValueReference numChars = null;

        // Example: substring(name, 0) leaves numChars null, while substring(name, 0, 5) sets it to
        // the reference for 5.
        if  (functionArguments.numPositionalArguments() == 3) {
            numChars = functionArguments.getPositionalArguments().get(2);
        }

        return new SubstringFunction(functionArguments, inputValueReference, startIndex, numChars);
    }
}
