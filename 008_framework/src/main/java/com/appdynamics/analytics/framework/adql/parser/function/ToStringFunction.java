/*
 * Represents the toString query function. from() validates the argument count and takes the first
 * argument as the input. An optional second argument must be a string literal, which from()
 * compiles once into a UTC Joda formatter. validateArgumentTypes then demands a DATETIME input
 * when a format is given, or only rejects complex types when it is not. The compiled formatter is
 * exposed through getFormatter, and visitors dispatch through accept.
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
import java.util.Optional;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Function to convert another type to a string
 */
@EqualsAndHashCode(callSuper = true, exclude = "formatter")
public class ToStringFunction extends AbstractQueryFunction {

    /**
     * The bounds 1 and 2 cover the plain form and the form with a format string that from()
     * handles.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR =
            new ArgumentValidator(1, 2, "toString");

    private final ValueReference inputValueReference;

    /**
     * Null in the single-argument form. It selects the type rule in validateArgumentTypes and the
     * length of getArgumentsAsStrings.
     */
    private final ConstantReference formatString;

    /**
     * Derived from formatString in from() and null exactly when formatString is null, so it is
     * excluded from equals and hashCode.
     */
    private final DateTimeFormatter formatter;

    private ToStringFunction(FunctionArguments functionArguments,
                             ValueReference inputValueReference,
                             ConstantReference formatString,
                             DateTimeFormatter formatter) {
        super("toString", functionArguments);
        this.inputValueReference = inputValueReference;
        this.formatString = formatString;
        this.formatter = formatter;
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // Reports STRING for both forms.
        return FieldMetadata.from(getFunctionName(), EventFieldType.STRING);
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        ARGUMENT_VALIDATOR.checkForAllField(this.inputValueReference);
        // Resolved once, because both branches test this type.
        EventFieldType inputType = querySchema.getFieldType(this.inputValueReference);
        if (this.formatString != null) {
            // with a format string, only datetime input is accepted
            ARGUMENT_VALIDATOR.validateArgumentType(
                    EventFieldType.DATETIME,
                    inputType
            );
        } else {
            // without an input format and only a single argument, we accept anything but complex
            // types
            ARGUMENT_VALIDATOR.checkForComplexType(inputType);
        }
    }

    @Override
    public List<String> getArgumentsAsStrings() {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        // Input first, then the format literal if present. For example, toString(ts, 'HH:mm')
        // gives two entries.
        builder.add(this.inputValueReference.toFriendlyString());
        if (this.formatString != null) {
            builder.add(this.formatString.toFriendlyString());
        }
        return builder.build();
    }

    /**
     * Returns the result of the visitor method for this function
     *
     * @param <T>       the return type of the visitor
     * @param <Context> the context (state) passed through the visitor
     */
    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitToStringFunction(this, context);
    }

    public static ToStringFunction from(FunctionArguments functionArguments) {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);

        ValueReference inputValueReference = functionArguments.getFirst();

        ConstantReference formatString = null;
        DateTimeFormatter formatter = null;
        // Only a second positional argument supplies a format; otherwise both locals remain null.
        if (functionArguments.numPositionalArguments() == 2) {
            ValueReference formatStringValueReference = functionArguments.getPositionalArguments().get(1);

            // The second argument must be a literal string, so toString(ts, otherField) or
            // toString(ts, 3) fails while parsing.
            if (!(formatStringValueReference instanceof ConstantReference) ||
                    !((ConstantReference) formatStringValueReference).isString()) {
                throw new ADQLParsingException("toString format string must be a string literal");
            }

            formatString = (ConstantReference) formatStringValueReference;
            try {
                // Compiled once at parse time. withZoneUTC makes formatted datetimes render in
                // UTC.
                formatter = DateTimeFormat
                        .forPattern(formatString.asString())
                        .withZoneUTC();
            } catch (IllegalArgumentException e) {
                // Joda throws IllegalArgumentException for an invalid pattern, which is turned
                // into a parsing error naming the literal.
                throw new ADQLParsingException(String.format(
                        "[%s] is not a valid format string for toString",
                        formatString.toFriendlyString()
                ));
            }
        }

        return new ToStringFunction(
                functionArguments,
                inputValueReference,
                formatString,
                formatter
        );
    }

    /**
     * Present only for the two-argument form.
     */
    public Optional<DateTimeFormatter> getFormatter() {
        return Optional.ofNullable(this.formatter);
    }
}
