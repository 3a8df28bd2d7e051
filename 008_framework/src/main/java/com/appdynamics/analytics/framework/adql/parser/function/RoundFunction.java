/*
 * Represents ADQL round(value, places). The from factory checks there are exactly two arguments
 * and that places is a non-negative integer literal; validateArgumentTypes later checks both
 * against the query schema. The output is always a float column named after the function, and
 * visitors receive it through accept.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
public class RoundFunction extends AbstractQueryFunction {

    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(2, 2, "round");

    /**
     * The value to round; its type is checked only in validateArgumentTypes, once a schema is
     * available.
     */
    private final ValueReference inputValue;
    /**
     * Always a ConstantReference holding a non-negative integer once from has returned.
     */
    private final ValueReference decimalPlaces;

    private RoundFunction(final FunctionArguments functionArguments, final ValueReference inputValue, final ValueReference decimalPlaces) {

        super("round", functionArguments);
        this.inputValue = inputValue;
        this.decimalPlaces = decimalPlaces;
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(final QuerySchema querySchema) {
        // The result type is float regardless of the places argument, so round(x, 0) is still
        // NUMBER_FLOAT.
        return FieldMetadata.from(getFunctionName(), EventFieldType.NUMBER_FLOAT);
    }

    @Override
    public void validateArgumentTypes(final QuerySchema querySchema) {
        ARGUMENT_VALIDATOR.checkForAllField(inputValue, decimalPlaces);
        // Types are looked up here rather than in from because from has no schema; the input must
        // pass as float and the places as int.
        ARGUMENT_VALIDATOR.validateArgumentType(EventFieldType.NUMBER_FLOAT, querySchema.getFieldType(inputValue));
        ARGUMENT_VALIDATOR.validateArgumentType(EventFieldType.NUMBER_INT, querySchema.getFieldType(decimalPlaces));
    }

    @Override
    protected List<String> getArgumentsAsStrings() {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        builder.add(inputValue.toFriendlyString());
        builder.add(decimalPlaces.toFriendlyString());
        return builder.build();
    }

    @Override
    public <T, Context> T accept(final QueryFunctionVisitor<T, Context> visitor, final Context context) {
        return visitor.visitRoundFunction(this, context);
    }

    public static RoundFunction from(final FunctionArguments functionArguments) {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
        final ValueReference inputValue = functionArguments.getFirst();
        final ValueReference decimalPlaces = functionArguments.getPositionalArguments().get(1);
        // The literal check runs at parse time, so round(x, y) with a non-literal y fails before
        // any schema lookup.
        if (!(decimalPlaces instanceof ConstantReference && ((ConstantReference) decimalPlaces).isIntType())) {
            throw new ADQLParsingException("number of decimal places must be an integer literal");
        }
        // round(x, -1) is rejected here, while 0 is allowed.
        if (((ConstantReference) decimalPlaces).numericValue().intValue() < 0) {
            throw new ADQLParsingException("number of decimal places must not be negative");
        }

        return new RoundFunction(functionArguments, inputValue, decimalPlaces);
    }
}
