/*
 * Builds the parsed form of the toDate query function and checks it against the schema. from()
 * validates the argument count and takes the first argument as the input. When a second argument
 * is given, from() requires it to be a string literal and compiles it once into a UTC Joda
 * formatter. validateArgumentTypes later checks the input's schema type, and the rule it applies
 * depends on whether that format was supplied. Callers read the compiled formatter through
 * getFormatter, and visitors dispatch through accept.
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
import com.google.common.collect.Sets;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Converts a field to a date, optionally using a format string. With a single argument,
 * numeric and string types are accepted.
 */
@EqualsAndHashCode(callSuper = true, exclude = "formatter")
public class ToDateFunction extends AbstractQueryFunction {

    /**
     * The bounds 1 and 2 match the one- and two-argument forms that from() handles. The same
     * validator also performs the type checks in validateArgumentTypes.
     */
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(1, 2, "toDate");

    /**
     * Allowed input types only for the single-argument form; with a format string the string-type
     * set is used instead.
     */
    private final static Set<EventFieldType> VALID_SINGLE_ARGUMENT_TYPES =
            Sets.immutableEnumSet(EventFieldType.NUMBER_INT, EventFieldType.STRING);

    private final ValueReference inputValueReference;

    /**
     * Null when toDate was called with one argument. Its presence decides both the type rule in
     * validateArgumentTypes and whether getArgumentsAsStrings emits a second entry.
     */
    private final ConstantReference formatString;

    /**
     * Compiled from formatString in from(), so it is null exactly when formatString is null. Being
     * fully derived from formatString, it is left out of equals and hashCode without losing
     * information.
     */
    private final DateTimeFormatter formatter;

    private ToDateFunction(FunctionArguments functionArguments, ValueReference inputValueReference,
                           ConstantReference formatString, DateTimeFormatter formatter) {
        super("toDate", functionArguments);
        this.inputValueReference = inputValueReference;
        this.formatString = formatString;
        this.formatter = formatter;
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        // The output is DATETIME with or without a format string, named after the function.
        return FieldMetadata.from(getFunctionName(), EventFieldType.DATETIME);
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        ARGUMENT_VALIDATOR.checkForAllField(this.inputValueReference);
        // Looked up once after the all-field check, because both branches below test this same
        // type.
        EventFieldType inputType = querySchema.getFieldType(this.inputValueReference);
        if (this.formatString != null) {
            // with a format string, the input must be a string field
            ARGUMENT_VALIDATOR.validateArgumentType(
                    EventFieldType.STRING_EVENT_FIELD_TYPES,
                    inputType
            );
        } else {
            // Single-argument form: only NUMBER_INT and STRING are in the set, so for example a
            // NUMBER_FLOAT field does not pass.
            ARGUMENT_VALIDATOR.validateArgumentType(VALID_SINGLE_ARGUMENT_TYPES, inputType);
        }
    }

    @Override
    public List<String> getArgumentsAsStrings() {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        // Entries follow the call order: toDate(f, 'yyyy') yields two entries, the input then the
        // format literal, while toDate(f) yields one.
        builder.add(this.inputValueReference.toFriendlyString());
        if (this.formatString != null) {
            builder.add(this.formatString.toFriendlyString());
        }
        return builder.build();
    }

    /**
     * Returns the result of the visitor method for this function
     *
     * @param <T> the return type of the visitor
     * @param <Context> the context (state) passed through the visitor
     */
    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitToDateFunction(this, context);
    }

    /**
     * Utility method for constructing this function from the given arguments
     */
    public static ToDateFunction from(FunctionArguments functionArguments) {
        // Checked first, so the code below can assume one or two positional arguments.
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);

        ValueReference inputValueReference = functionArguments.getFirst();

        ConstantReference formatString = null;
        DateTimeFormatter formatter = null;
        // Only the two-argument form carries a format; with one argument both locals stay null.
        if (functionArguments.numPositionalArguments() == 2) {
            ValueReference formatStringValueReference = functionArguments.getPositionalArguments().get(1);

            // The format must be a string constant such as 'yyyy-MM-dd'. A field reference or a
            // numeric constant such as 5 is rejected while parsing.
            if (!(formatStringValueReference instanceof ConstantReference) ||
                    !((ConstantReference) formatStringValueReference).isString()) {
                throw new ADQLParsingException("toDate format string must be a string literal");
            }

            formatString = (ConstantReference) formatStringValueReference;
            try {
                // Compiling here reports a bad pattern during parsing rather than when values are
                // converted. withZoneUTC makes text without an offset be read as UTC.
                formatter = DateTimeFormat
                        .forPattern(formatString.asString())
                        .withZoneUTC();
            } catch (IllegalArgumentException e) {
                // Joda reports an invalid pattern with IllegalArgumentException, which is rethrown
                // as a parsing error that quotes the literal.
                throw new ADQLParsingException(String.format(
                        "[%s] is not a valid format string for toDate",
                        formatString.toFriendlyString()
                ));
            }
        }

        return new ToDateFunction(
                functionArguments,
                inputValueReference,
                formatString,
                formatter
        );
    }

    /**
     * Empty for the single-argument form.
     */
    public Optional<DateTimeFormatter> getFormatter() {
        return Optional.ofNullable(this.formatter);
    }
}
