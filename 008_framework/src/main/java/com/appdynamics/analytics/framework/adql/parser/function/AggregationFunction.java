/*
 * Base for aggregation functions whose input is the first argument, with validation and
 * field-metadata queries all run against that input. validateArgumentTypes checks, in order, that
 * the input is not the all-field, that its schema type is one the subclass allows, and that no
 * full-text field is visited inside it. Subclasses supply the allowed types and the
 * ArgumentValidator used for these checks.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldAttribute;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionTreeVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

/**
 * Equality adds inputValueReference to the name compared by the parent, so the same function
 * applied to two different inputs gives unequal objects.
 */
@EqualsAndHashCode(callSuper = true)
public abstract class AggregationFunction extends AbstractQueryFunction {
    protected final ValueReference inputValueReference;

    protected AggregationFunction(String functionName, FunctionArguments functionArguments) {
        super(functionName, functionArguments);
        // Any further arguments are not stored separately and stay reachable only through
        // functionArguments.
        this.inputValueReference = functionArguments.getFirst();
    }

    public ValueReference getInputValueReference() {
        return inputValueReference;
    }

    public String getInputReferenceDefaultLabel() {
        return inputValueReference.getDefaultLabel();
    }

    @Override
    public void validateArgumentTypes(QuerySchema querySchema) {
        argumentValidator()
            .checkForAllField(inputValueReference);
        // The all-field check runs before the schema is asked for the input's type.
        argumentValidator().validateArgumentType(allowedInputTypes(), querySchema.getFieldType(inputValueReference));
        checkForValidAggregationInput(querySchema);
    }

    void checkForValidAggregationInput(QuerySchema querySchema) {
        // A new visitor is built for each call because it carries the schema passed in.
        inputValueReference.accept(new ValidateCanAggregateFieldsVisitor(querySchema));
    }

    protected abstract Set<EventFieldType> allowedInputTypes();
    protected abstract ArgumentValidator argumentValidator();

    public boolean hasNestedPath(QuerySchema querySchema) {
        // Both nested-path queries read the metadata that the schema returns for the input
        // reference.
        final ReadOnlyFieldMetadata metadata = querySchema.getFieldMetadata(inputValueReference);
        return metadata.hasNestedPath();
    }

    public String getLongestNestedPath(QuerySchema querySchema) {
        final ReadOnlyFieldMetadata metadata = querySchema.getFieldMetadata(inputValueReference);
        return metadata.getLongestNestedPath();
    }

    public boolean isOnValueReference(ValueReference valueReference) {
        return inputValueReference.equals(valueReference);
    }

    @AllArgsConstructor
    private static class ValidateCanAggregateFieldsVisitor extends BinaryExpressionTreeVisitor<Void> {
        private final QuerySchema querySchema;

        @Override
        protected Void defaultValue() {
            return null;
        }
        @Override
        public Void visitFieldReference(FieldReference fieldReference) {
            ReadOnlyFieldMetadata fieldMetadata = querySchema.getFieldMetadata(fieldReference);
            // Only fields whose FULLTEXT attribute is true are rejected, and the exception names
            // the first such field reached.
            if (fieldMetadata.attributeIsTrue(FieldAttribute.FULLTEXT)) {
                throw new ADQLParsingException(
                    String.format("Aggregation is not supported on full text fields: [%s].", fieldReference.getFieldName())
                );
            }
            return null;
        }
    }
}
