/*
 * Holds one computed value for a result column together with its lookup path and output field
 * type, and converts the raw value to that type each time getValue is called. Static factories
 * cover counts, longs, doubles, nulls, scalar data elements, stats and percentiles. Stats and
 * percentiles get private subclasses that reshape the raw object into a list or a single value,
 * and these subclasses read the unconverted object through getOriginalValue.
 */
package com.appdynamics.analytics.framework.adql.results;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.results.frame.ResultWriter;
import com.appdynamics.analytics.framework.adql.results.frame.ScalarDataElement;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class ResultField {
  private final Object value;
  private final LookupPath lookupPath;
  private final EventFieldType outputFieldType;

  protected ResultField(Object value, LookupPath lookupPath, EventFieldType outputFieldType) {
    this.value = value;
    this.lookupPath = lookupPath;
    this.outputFieldType = outputFieldType;
  }
  
  public Object getValue() {
    return outputFieldType.coerceRawType(value);
  }

  /**
   * Gives subclasses the raw stored object, because their overridden getValue must build converted
   * data from it.
   */
  final Object getOriginalValue() {
    return value;
  }

  /**
   * Counts are always typed NUMBER_INT, whatever field they belong to.
   */
  public static ResultField count(Long value, LookupPath lookupPath) {
    return new ResultField(value, lookupPath, EventFieldType.NUMBER_INT);
  }

  public static ResultField of(Double val, LookupPath lookupPath, EventFieldType fieldType) {
    return new ResultField(val, lookupPath, fieldType);
  }

  public static ResultField nullValue(LookupPath lookupPath, EventFieldType fieldType) {
    return new ResultField(null, lookupPath, fieldType);
  }

  public static ResultField of(Long value, LookupPath lookupPath, EventFieldType fieldType) {
    return new ResultField(value, lookupPath, fieldType);
  }

  public static ResultField of(StatsResult result, LookupPath lookupPath,
      EventFieldType fieldType) {
    return new StatsResultField(result, lookupPath, fieldType);
  }

  public static ResultField of(PercentileResult result, LookupPath lookupPath,
      EventFieldType fieldType) {
    return new PercentileResultField(result, lookupPath, fieldType);
  }

  /**
   * Lets the element write itself into a capturing writer and stores the last value it wrote, or
   * null if it wrote null.
   */
  public static ResultField of(ScalarDataElement dataElement, LookupPath lookupPath,
      EventFieldType fieldType) {
    ValueWriter valueWriter = new ValueWriter();
    dataElement.writeValue(valueWriter);

    return new ResultField(valueWriter.getValue(), lookupPath, fieldType);
  }

  @Override
  public String toString() {
    // Uses getValue, so the printed value is the converted one, including the list shapes that the
    // subclasses produce.
    return "ResultField(value=" + getValue() + ", lookupPath=" + getLookupPath() + ", outputFieldType="
        + getOutputFieldType() + ")";
  }

  public LookupPath getLookupPath() {
    return lookupPath;
  }

  /**
   * Protected so that subclasses can coerce parts of their value with the column's type.
   */
  protected EventFieldType getOutputFieldType() {
    return outputFieldType;
  }

  private static class StatsResultField extends ResultField {

    public StatsResultField(StatsResult value, LookupPath lookupPath, EventFieldType fieldType) {
      super(value, lookupPath, fieldType);
    }

    @Override
    public Object getValue() {
      StatsResult statsResult = (StatsResult) getOriginalValue();
      // Builds a five-item list in the order count, min, max, avg, sum. Count is forced to
      // NUMBER_INT and avg to NUMBER_FLOAT, while min, max and sum use the column's output type.
      return Lists.newArrayList(EventFieldType.NUMBER_INT.coerceRawType(statsResult.getCount()),
          getOutputFieldType().coerceRawType(statsResult.getMin()),
          getOutputFieldType().coerceRawType(statsResult.getMax()),
          EventFieldType.NUMBER_FLOAT.coerceRawType(statsResult.getAvg()),
          getOutputFieldType().coerceRawType(statsResult.getSum()));
    }
  }

  private static class PercentileResultField extends ResultField {

    public PercentileResultField(PercentileResult value, LookupPath lookupPath,
                                 EventFieldType fieldType) {
      super(value, lookupPath, fieldType);
    }

    @Override
    public Object getValue() {
      List<Double> rawValues = ((PercentileResult) getOriginalValue()).getValues();
      List<Object> coercedPercentiles = new ArrayList<>(rawValues.size());
      for (Double percentile : rawValues) {
        coercedPercentiles.add(getOutputFieldType().coerceRawType(percentile));
      }
      // A single percentile is returned as a bare value, so [95.0] yields only the converted 95.0,
      // while [50.0, 90.0] or an empty list stay lists.
      if (coercedPercentiles.size() == 1) {
        return Iterables.getOnlyElement(coercedPercentiles);
      } else {
        return coercedPercentiles;
      }
    }
  }

  /**
   * Result writer that remembers only the last value passed to it; begin and end do nothing.
   */
  private static class ValueWriter implements ResultWriter {
    Object value;

    @Override
    public void beginResult() {
    }

    @Override
    public void writeValue(Boolean value) {
      this.value = value;
    }

    @Override
    public void writeValue(Double value) {
      this.value = value;
    }

    @Override
    public void writeValue(Long value) {
      this.value = value;
    }

    @Override
    public void writeValue(String value) {
      this.value = value;
    }

    @Override
    public void writeNull() {
      this.value = null;
    }

    @Override
    public void endResult() {

    }

    public Object getValue() {
      return value;
    }
  }
}
