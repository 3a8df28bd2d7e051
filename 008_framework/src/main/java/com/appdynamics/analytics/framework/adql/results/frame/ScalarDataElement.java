/*
 * Declares the contract for single-valued result elements: type predicates, a null check, Optional
 * accessors for Java value types, and conversion between event field types. The asDouble, asLong,
 * asBoolean, asString and asDateTime accessors throw by default, naming the runtime class, so each
 * implementation overrides only the ones that fit its type. asNumber, isConvertibleTo and
 * convertToType have no default.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;

import java.util.Optional;

import org.joda.time.DateTime;

/**
 * Provides an interface for scalar values held in a {@link DataTable}.
 *
 */
public interface ScalarDataElement extends DataElement {
    boolean isNumeric();

    /**
     * The Double and Long elements answer true only for their shared NaN marker.
     */
    boolean isNan();

    boolean isFloatType();

    boolean isIntType();

    boolean isDateTimeType();

    boolean isStringType();

    boolean isBooleanType();

    boolean isNull();

    /**
     * In the overriding elements, an empty Optional stands for a null value, while an unsupported
     * accessor throws.
     */
    default Optional<Double> asDouble() {
        throw new ADQLIllegalStateException(String.format(
                "DataElement of type [%s] can't be converted to Double",
                getClass()));
    }

    default Optional<Long> asLong() {
        throw new ADQLIllegalStateException(String.format(
                "DataElement of type [%s] can't be converted to Long",
                getClass()));
    }

    default Optional<Boolean> asBoolean() {
        throw new ADQLIllegalStateException(String.format(
                "DataElement of type [%s] can't be converted to Boolean",
                getClass()));
    }

    default Optional<String> asString() {
        throw new ADQLIllegalStateException(String.format(
                "DataElement of type [%s] can't be converted to String",
                getClass()));
    }

    /**
     * asDateTime is overridden by none of the string, double or long elements, so they throw here.
     */
    default Optional<DateTime> asDateTime() {
        throw new ADQLIllegalStateException(String.format("DataElement of type [%s] can't be converted to DateTime",
                getClass()));
    }

    Optional<Number> asNumber();

    boolean isConvertibleTo(EventFieldType type);

    ScalarDataElement convertToType(EventFieldType type);


}
