/*
 * Wraps a Boolean result value and uses one shared instance for null. It converts to string, int,
 * float or boolean; for numeric targets true becomes 1, false becomes 0, and null stays null.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.google.common.collect.Sets;
import lombok.EqualsAndHashCode;

import java.util.Optional;
import java.util.Set;

@EqualsAndHashCode(callSuper = true)
class BooleanDataElement extends AbstractScalarDataElement<Boolean> {
  private static final BooleanDataElement NULL_VALUE = new BooleanDataElement(null);
  private static final Set<EventFieldType> CONVERTIBLE_TO_TYPES =
      Sets.immutableEnumSet(EventFieldType.STRING, EventFieldType.NUMBER_INT, EventFieldType.NUMBER_FLOAT, EventFieldType.BOOLEAN);

  private BooleanDataElement(Boolean value) {
    super(value);
  }

  public static BooleanDataElement createBooleanDataElement(Boolean value) {
    // Every null Boolean shares NULL_VALUE, which writeValue emits as a null.
    return value == null ? NULL_VALUE : new BooleanDataElement(value);
  }

  @Override
  public void writeValue(ResultWriter writer) {
    if (isNull()) {
      writer.writeNull();
    } else {
      writer.writeValue(getValue());
    }
  }

  @Override
  public boolean isBooleanType() {
    return true;
  }

  @Override
  public Optional<Boolean> asBoolean() {
    return getValue() != null ? Optional.of(getValue()) : Optional.empty();
  }

  @Override
  protected Set<EventFieldType> convertibleToTypes() {
    return CONVERTIBLE_TO_TYPES;
  }

  @Override
  protected TypeConverter typeConverter() {
    // A new anonymous converter is created on each call and reads the enclosing element's current
    // value.
    return new TypeConverter(EventFieldType.BOOLEAN) {
      @Override
      public ScalarDataElement toStringType() {
        return convertToStringMaintainingNull(BooleanDataElement.this.getValue());
      }

      @Override
      public ScalarDataElement toIntType() {
        // For example, true becomes an int element holding 1, while a null value passes null to
        // the factory.
        return DataElementFactory.intType(numericValue());
      }

      @Override
      public ScalarDataElement toFloatType() {
        return DataElementFactory.floatType(numericValue());
      }

      private Integer numericValue() {
        return BooleanDataElement.this.asBoolean().map(b -> b ? 1 : 0).orElse(null);
      }

      @Override
      public ScalarDataElement toBooleanType() {
        // The element is already boolean, so it is returned unchanged.
        return BooleanDataElement.this;
      }
    };
  }
}
