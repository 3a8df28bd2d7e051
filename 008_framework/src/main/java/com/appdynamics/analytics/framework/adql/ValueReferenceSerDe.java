/*
 * Converts ADQL value-reference trees to and from Jackson-serializable DTOs, and to and from JSON
 * bytes. Two stateless visitors do the work: SerializationVisitor walks a ValueReference tree into
 * SerializedValueReference DTOs, and CreatorVisitor rebuilds the tree from those DTOs. Both
 * recurse through their own visit method for binary expressions and constant pairs. Filters and
 * functions are handed to FilterSerDe and FunctionSerDe. Math operators travel as their symbol
 * strings through a two-way map, so the byte methods simply compose the DTO conversion with the
 * shared ObjectMapper.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.parser.arithmetic.MathOperator;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.results.frame.DataElementFactory;
import com.appdynamics.analytics.framework.adql.results.frame.ScalarDataElement;
import com.appdynamics.analytics.framework.dto.reference.SerializedConstantReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedExpressionReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedFieldReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedFunction;
import com.appdynamics.analytics.framework.dto.reference.SerializedPairConstantReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedValueReference;
import com.appdynamics.analytics.framework.dto.reference.SerializedValueReferenceVisitor;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedFilterReference;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Serialization and de-serialization to and from byte[] using Jackson
 * Also converts to and from DTO where data elements need to be converted to ADQL frame data elements
 */
public final class ValueReferenceSerDe
{
    /**
     * Shared by every static call; the byte methods only use writeValueAsBytes and readValue,
     * which do not change the mapper's configuration.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Neither visitor holds state, so one instance of each serves all calls.
     */
    private static final SerializationVisitor SERIALIZATION_VISITOR = new SerializationVisitor();
    private static final CreatorVisitor CREATOR_VISITOR = new CreatorVisitor();

    /**
     * A BiMap lets the same table serve both directions: get for serializing and inverse().get for
     * deserializing. ImmutableBiMap rejects duplicate values at build time, so each symbol names
     * exactly one operator.
     */
    private static final BiMap<MathOperator, String> OPERATOR_STRINGS = ImmutableBiMap.<MathOperator, String> builder()
        .put(MathOperator.MODULO, "%")
        .put(MathOperator.MULTIPLICATION, "*")
        .put(MathOperator.DIVISION, "/")
        .put(MathOperator.ADDITION, "+")
        .put(MathOperator.SUBTRACTION, "-")
        .build();

    private ValueReferenceSerDe()
    {

    }

    /**
     * Transform to byte array
     */
    public static byte[] serializeToBytes(final ValueReference valueReference)
    {
        try
        {
            return OBJECT_MAPPER.writeValueAsBytes(serialize(valueReference));
        }
        catch (JsonProcessingException e)
        {
            // Jackson's checked exception is rethrown unchecked so callers of this static API need
            // no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Transform from byte array to Value Reference
     */
    public static ValueReference deserializeFromBytes(final byte[] bytes)
    {
        try
        {
            // Bytes are read as the polymorphic DTO base type, then rebuilt into a ValueReference
            // by CreatorVisitor.
            return deserialize(OBJECT_MAPPER.readValue(bytes, SerializedValueReference.class));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static SerializedValueReference serialize(final ValueReference valueReference)
    {
        return SERIALIZATION_VISITOR.visit(valueReference);
    }

    public static SerializedConstantReference serializeConstant(final ConstantReference valueReference)
    {
        // The cast relies on the constant branch of SerializationVisitor returning a
        // SerializedConstantReference.
        return (SerializedConstantReference) SERIALIZATION_VISITOR.visit(valueReference);
    }

    public static ValueReference deserialize(final SerializedValueReference serializedValueReference)
    {
        return CREATOR_VISITOR.visit(serializedValueReference);
    }

    public static ConstantReference deserializeConstant(final SerializedConstantReference serializedConstantReference)
    {
        return (ConstantReference) CREATOR_VISITOR.visit(serializedConstantReference);
    }

    public static ConstantReference deserializeConstantFromBytes(final byte[] bytes)
    {
        // If the bytes encode a field, expression, filter or function instead of a constant, this
        // cast throws ClassCastException.
        return (ConstantReference) ValueReferenceSerDe.deserializeFromBytes(bytes);
    }

    /**
     * Gets the string representation of the operator
     */
    public static String serializeOperator(final MathOperator mathOperator)
    {
        // An operator missing from OPERATOR_STRINGS yields null rather than an exception.
        return OPERATOR_STRINGS.get(mathOperator);
    }

    /**
     * Inflate string to {@link MathOperator}
     */
    public static MathOperator deserializeOperator(final String mathOperatorString)
    {
        // An unknown symbol, for example "^", yields null, which is passed on as the operator when
        // an expression is rebuilt.
        return OPERATOR_STRINGS.inverse().get(mathOperatorString);
    }

    /**
     * Rebuilds ValueReference nodes from DTOs through double dispatch; the Void context is always
     * null.
     */
    private static class CreatorVisitor implements SerializedValueReferenceVisitor<ValueReference, Void>
    {
        ValueReference visit(final SerializedValueReference reference)
        {
            return reference.accept(this, null);
        }

        @Override
        public ValueReference visit(final SerializedFieldReference fieldReference, final Void context)
        {
            final QualifiedName qualifiedName =  QualifiedName.from(fieldReference.getQualifiedName());

            // The all-field name is matched by value and returned as the FieldReference.allField()
            // instance instead of a plain named reference.
            if (FieldReference.allField().getQualifiedName().equals(qualifiedName))
            {
                return FieldReference.allField();
            }

            return FieldReference.named(qualifiedName);
        }

        @Override
        public ValueReference visit(final SerializedConstantReference constantReference, final Void context)
        {
            // An absent value becomes ConstantReference.forNull(), so null constants survive a
            // round trip with the null branch of the serializer.
            return constantReference.getValue().map(CreatorVisitor::dataElementToConstantReference).orElse(ConstantReference.forNull());
        }

        /**
         * Types are tested in order: string, boolean, int, float. Integers become long constants
         * and floats become double constants. Any other scalar type, such as a datetime element,
         * throws ADQLIllegalStateException.
         */
        private static ValueReference dataElementToConstantReference(final ScalarDataElement value)
        {
            if (value.isStringType())
            {
                return ConstantReference.of(value.asString().get());
            }
            else if (value.isBooleanType())
            {
                return ConstantReference.of(value.asBoolean().get());
            }
            else if (value.isIntType())
            {
                return ConstantReference.of(value.asLong().get());
            }
            else if (value.isFloatType())
            {
                return ConstantReference.of(value.asDouble().get());
            }

            throw new ADQLIllegalStateException(String.format("Unexpected constant reference: [%s]", value));
        }

        @Override
        public ValueReference visit(final SerializedPairConstantReference pairConstantReference, final Void context)
        {
            // Each half goes through the generic visit, and the result is cast because a pair
            // holds only constants.
            final ConstantReference left = (ConstantReference) visit(pairConstantReference.getLeft());
            final ConstantReference right = (ConstantReference) visit(pairConstantReference.getRight());
            return ConstantReference.forPair(left, right);
        }

        @Override
        public ValueReference visit(final SerializedExpressionReference expressionReference, final Void context)
        {
            // Left is rebuilt before the operator and right after, so the tree keeps operand
            // order; for "a - b", left is a and right is b.
            final ValueReference left = visit(expressionReference.getLeft());
            final MathOperator operator = deserializeOperator(expressionReference.getOperator());
            final ValueReference right = visit(expressionReference.getRight());
            return BinaryExpressionReference.from(left, right, operator);
        }

        @Override
        public ValueReference visit(final SerializedFilterReference filterReference, final Void context)
        {
            final SerializedFilter serializedFilter = filterReference.getSerializedFilter();
            final Filter deserializedFilter = FilterSerDe.deserialize(serializedFilter);

            // The rebuilt filter reference gets an empty query input context, because the DTO
            // carries only the filter.
            return FilterReference.fromEmptyQueryInputContext(deserializedFilter);
        }

        @Override
        public ValueReference visit(final SerializedFunction serializedFunction, final Void context)
        {
            return new FunctionReference(FunctionSerDe.deserialize(serializedFunction));
        }
    }

    /**
     * Walks a ValueReference tree with no context and produces the matching DTO for each node
     * kind.
     */
    private static class SerializationVisitor extends EmptyContextValueReferenceVisitor<SerializedValueReference>
    {
        public SerializedValueReference visit(final ValueReference valueReference)
        {
            return valueReference.accept(this);
        }

        public SerializedValueReference visitFieldReference(final FieldReference fieldReference)
        {
            return new SerializedFieldReference(fieldReference.getQualifiedName().toSerializedQualifiedName());
        }

        public SerializedValueReference visitFunctionReference(final FunctionReference functionReference)
        {
            return FunctionSerDe.serialize(functionReference.getQueryFunction());
        }

        public SerializedValueReference visitExpressionReference(final BinaryExpressionReference binaryExpressionReference)
        {
            // Operands are serialized recursively, so nested expressions such as (a + b) * c
            // become nested SerializedExpressionReference DTOs.
            return new SerializedExpressionReference(binaryExpressionReference.getLeft().accept(this),
                                                     serializeOperator(binaryExpressionReference.getMathOperator()),
                                                     binaryExpressionReference.getRight().accept(this));
        }

        public SerializedValueReference visitConstantReference(final ConstantReference constantReference)
        {
            // Pairs are handled before the null and value checks, and each half is serialized
            // through this same method.
            if (constantReference.isPair())
            {
                final Pair<ConstantReference, ConstantReference> pair = constantReference.asPair();
                return new SerializedPairConstantReference((SerializedConstantReference) visit(pair.getLeft()),
                                                                (SerializedConstantReference) visit(pair.getRight()));
            }

            // A null constant is written with a null payload instead of being passed to
            // DataElementFactory.
            if (constantReference.getValue() == null)
            {
                return new SerializedConstantReference(null);
            }

            // DataElementFactory.constantReferenceType turns the constant's value into the scalar
            // element stored in the DTO.
            return new SerializedConstantReference(DataElementFactory.constantReferenceType(constantReference));
        }

        public SerializedValueReference visitFilterReference(final FilterReference filterReference)
        {
            // Filter conversion is left to FilterSerDe; this only wraps the result in a reference
            // DTO.
            return new SerializedFilterReference(FilterSerDe.serialize(filterReference.getFilter()));
        }
    }
}
