/*
 * Converts query filter trees to and from serialized DTO form, and to and from JSON bytes via
 * Jackson. serialize walks a Filter with SerializationVisitor, building the matching Serialized
 * node for each kind and recursing into child filters. deserialize walks the DTO tree back to
 * filters with DeserializationVisitor. Operands on each node are converted by ValueReferenceSerDe.
 * The byte methods wrap these conversions and rethrow Jackson's checked errors as
 * UncheckedIOException. Neither visitor has fields, so one shared static instance of each serves
 * every call.
 */
package com.appdynamics.analytics.framework.adql;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;
import com.appdynamics.analytics.framework.dto.reference.SerializedConstantReference;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedAndFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedCompareFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedExistsFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedFilterVisitor;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedLikeFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedListFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedNotFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedOrFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedRangeFilter;
import com.appdynamics.analytics.framework.dto.reference.filter.SerializedRegExpFilter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.stream.Collectors;

public class FilterSerDe {
    /**
     * Shared Jackson mapper with default settings. It is only used for reads and writes here,
     * never reconfigured, so sharing it across calls is fine.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final SerializationVisitor SERIALIZATION_VISITOR = new SerializationVisitor();
    private static final DeserializationVisitor DESERIALIZATION_VISITOR = new DeserializationVisitor();

    public static SerializedFilter serialize(Filter filter) {
        return SERIALIZATION_VISITOR.visit(filter);
    }

    public static Filter deserialize(SerializedFilter serializedFilter) {
        return DESERIALIZATION_VISITOR.visit(serializedFilter);
    }

    /**
     * Converts to the DTO first, then writes that DTO as JSON. A NestedFilter anywhere in the tree
     * throws during the first step, before any bytes are produced.
     */
    public static byte[] serializeToBytes(Filter filter) {
        try {
            return OBJECT_MAPPER.writeValueAsBytes(serialize(filter));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the bytes into a SerializedFilter, then rebuilds the Filter tree from it. Malformed
     * JSON surfaces as UncheckedIOException.
     */
    public static Filter deserializeFromBytes(byte[] bytes) {
        try {
            return deserialize(OBJECT_MAPPER.readValue(bytes, SerializedFilter.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Rebuilds Filter nodes from DTOs. The Void parameter carries no context and is always passed
     * null.
     */
    private static class DeserializationVisitor implements SerializedFilterVisitor<Filter, Void> {

        /**
         * Entry point for the root and for every child DTO. It dispatches through accept to the
         * overload for the DTO's concrete type.
         */
        public Filter visit(SerializedFilter serializedFilter) {
            return serializedFilter.accept(this, null);
        }

        @Override
        public Filter visit(SerializedCompareFilter filter, Void unused) {
            // The left side may be any value reference, while the right side is decoded as a
            // constant. The comparison is rebuilt from the string form written by getStringValue
            // during serialization.
            return CompareFilter.from(ValueReferenceSerDe.deserialize(filter.getLeftSide()),
                    ValueReferenceSerDe.deserializeConstant(filter.getRightSide()),
                    Comparison.fromStringValue(filter.getComparison()));
        }

        @Override
        public Filter visit(SerializedAndFilter filter, Void unused) {
            // Recurses into both children, so the rebuilt tree has the same shape as the DTO tree.
            return AndFilter.from(visit(filter.getLeft()), visit(filter.getRight()));
        }

        @Override
        public Filter visit(SerializedExistsFilter filter, Void unused) {
            return ExistsFilter.from(ValueReferenceSerDe.deserialize(filter.getField()), filter.isNotExists());
        }

        @Override
        public Filter visit(SerializedLikeFilter filter, Void unused) {
            return LikeFilter.from(ValueReferenceSerDe.deserialize(filter.getLeftSide()), filter.getPattern());
        }

        @Override
        public Filter visit(SerializedListFilter filter, Void unused) {
            // Every list element is decoded as a constant, in order, before the filter is built.
            List<ConstantReference> values = filter.getValues().stream()
                    .map(ValueReferenceSerDe::deserializeConstant)
                    .collect(Collectors.toList());
            return ListFilter.from(ValueReferenceSerDe.deserialize(filter.getLeftSide()), values);
        }

        @Override
        public Filter visit(SerializedNotFilter filter, Void unused) {
            return NotFilter.from(visit(filter.getFilter()));
        }

        @Override
        public Filter visit(SerializedOrFilter filter, Void unused) {
            return OrFilter.from(visit(filter.getLeft()), visit(filter.getRight()));
        }

        @Override
        public Filter visit(SerializedRangeFilter filter, Void unused) {
            // Both bounds are decoded as constants, and both inclusivity flags are copied as
            // stored.
            return RangeFilter.from(ValueReferenceSerDe.deserialize(filter.getLeftSide()),
                    ValueReferenceSerDe.deserializeConstant(filter.getLower()),
                    ValueReferenceSerDe.deserializeConstant(filter.getUpper()),
                    filter.isLowerInclusive(), filter.isUpperInclusive());
        }

        @Override
        public Filter visit(SerializedRegExpFilter filter, Void unused) {
            // Builds through unvalidatedRegExpFilter, passing the stored pattern as is.
            return RegExpFilter.unvalidatedRegExpFilter(ValueReferenceSerDe.deserialize(filter.getLeftSide()), filter.getPattern());
        }
    }

    /**
     * Turns each Filter node into its DTO counterpart, with one overload per node kind.
     */
    private static class SerializationVisitor implements FilterVisitor<SerializedFilter> {
        /**
         * Dispatches through the filter's accept to the matching overload; used for the root and
         * for child filters.
         */
        public SerializedFilter visit(Filter filter) {
            return filter.accept(this);
        }

        @Override
        public SerializedFilter visit(AndFilter filter) {
            return new SerializedAndFilter(visit(filter.getLeft()), visit(filter.getRight()));
        }

        @Override
        public SerializedFilter visit(CompareFilter filter) {
            // The comparison is stored by its string value, which deserialization maps back with
            // Comparison.fromStringValue.
            return new SerializedCompareFilter(ValueReferenceSerDe.serialize(filter.getLeftSide()),
                    ValueReferenceSerDe.serializeConstant(filter.getValue()),
                    filter.getComparison().getStringValue());
        }

        @Override
        public SerializedFilter visit(ExistsFilter filter) {
            return new SerializedExistsFilter(ValueReferenceSerDe.serialize(filter.getValueReference()), filter.isNotExists());
        }

        @Override
        public SerializedFilter visit(LikeFilter filter) {
            return new SerializedLikeFilter(ValueReferenceSerDe.serialize(filter.getLeftSide()), filter.getPattern());
        }

        @Override
        public SerializedFilter visit(ListFilter filter) {
            // List values are serialized one by one as constants, keeping their order.
            List<SerializedConstantReference> values = filter.getValues().stream()
                    .map(ValueReferenceSerDe::serializeConstant)
                    .collect(Collectors.toList());
            return new SerializedListFilter(ValueReferenceSerDe.serialize(filter.getLeftSide()), values);
        }

        @Override
        public SerializedFilter visit(NotFilter filter) {
            // Goes through the static serialize, which reaches this same shared visitor instance,
            // just as calling visit directly would.
            return new SerializedNotFilter(serialize(filter.getFilter()));
        }

        @Override
        public SerializedFilter visit(OrFilter filter) {
            return new SerializedOrFilter(visit(filter.getLeft()), visit(filter.getRight()));
        }

        @Override
        public SerializedFilter visit(RangeFilter filter) {
            // The range DTO is assembled with a builder, copying both bounds and both inclusivity
            // flags.
            return SerializedRangeFilter.newBuilder()
                    .setLeftSide(ValueReferenceSerDe.serialize(filter.getLeftSide()))
                    .setLower(ValueReferenceSerDe.serializeConstant(filter.getLower()))
                    .setUpper(ValueReferenceSerDe.serializeConstant(filter.getUpper()))
                    .setLowerInclusive(filter.isLowerInclusive())
                    .setUpperInclusive(filter.isUpperInclusive())
                    .build();
        }

        @Override
        public SerializedFilter visit(RegExpFilter filter) {
            // The pattern is read here from getRegexp and is read back on deserialization from the
            // DTO's getPattern.
            return new SerializedRegExpFilter(ValueReferenceSerDe.serialize(filter.getLeftSide()), filter.getRegexp());
        }

        @Override
        public SerializedFilter visit(NestedFilter filter) {
            // NestedFilter has no DTO form. Serializing any tree that contains one fails with
            // ADQLIllegalStateException, including through serializeToBytes.
            throw new ADQLIllegalStateException("Can not serialize nested filter");
        }
    }
}
