/*
 * Supplies default behaviour for single-value result elements. Every type check answers false
 * unless a subclass overrides it, a null wrapped value counts as null, and conversion to a number
 * is refused. Conversion is split into a set of target types, which isConvertibleTo consults, and
 * a TypeConverter, which convertToType delegates to; each subclass supplies both.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;

import java.util.Optional;
import java.util.Set;

abstract class AbstractScalarDataElement<T> extends AbstractDataElement<T> implements ScalarDataElement {

  public AbstractScalarDataElement(T value) {
    super(value);
  }

  @Override
  public abstract void writeValue(ResultWriter writer);

  @Override
  public boolean isNumeric() {
    // Derived from the two type flags, so a subclass that overrides isFloatType or isIntType
    // becomes numeric without overriding this.
    return isFloatType() || isIntType();
  }

  @Override
  public boolean isNan() {
    return false;
  }

  @Override
  public boolean isFloatType() {
    return false;
  }

  @Override
  public boolean isIntType() {
    return false;
  }

  @Override
  public boolean isDateTimeType() {
    return false;
  }

  @Override
  public boolean isStringType() {
    return false;
  }

  @Override
  public boolean isBooleanType() {
    return false;
  }

  @Override
  public boolean isNull() {
    return getValue() == null;
  }

  @Override
  public Optional<Number> asNumber() {
    // Throws rather than returning an empty Optional, so numeric subclasses must override it.
    throw new ADQLIllegalStateException(String.format("DataElement of type [%s] can't be converted to Number", getClass().getSimpleName()));
  }

  @Override
  public String toString() {
    // A null value prints as the text "null" through String.valueOf.
    return String.valueOf(getValue());
  }

  /*---------- DataElement interface ----------*/
  @Override
  public boolean isScalar() {
    return true;
  }

  @Override
  public ScalarDataElement asScalarDataElement() {
    return this;
  }

  /* -------- ScalarDataElement interface ---------- */

  /**
   * The types a scalar element is convertible to
   */
  protected abstract Set<EventFieldType> convertibleToTypes();

  @Override
  public boolean isConvertibleTo(EventFieldType type) {
    return convertibleToTypes().contains(type);
  }

  /**
   * Type converter to be used via {@link #convertToType(EventFieldType)}
   */
  protected abstract TypeConverter typeConverter();

  @Override
  public ScalarDataElement convertToType(EventFieldType type) {
    // This method does not consult convertibleToTypes, so callers should test isConvertibleTo
    // first.
    return typeConverter().toType(type);
  }

}
