/*
 * A row of output values held as a mutable list, either filled from an iterable or pre-sized with
 * nulls.
 */
package com.appdynamics.analytics.framework.adql.results;

import java.util.ArrayList;
import java.util.Iterator;

public class RowResult extends ArrayList<Object> {
  public RowResult(Iterable<Object> initial) {
    populateRowResult(Integer.MAX_VALUE, initial);
  }

  /**
   * Fills the row with nulls so that positions 0 to size minus one can be set directly.
   */
  public RowResult(int size) {
    super(size);
    for (int i = 0; i < size; i++) {
      add(null);
    }
  }

  /**
   * Takes at most size values, so size 2 over [a, b, c] keeps [a, b].
   */
  public RowResult(int size, Iterable<?> initialValues) {
    super(size);
    populateRowResult(size, initialValues);
  }

  private void populateRowResult(int size, Iterable<?> initialValues) {
    Iterator<?> values = initialValues.iterator();
    for (int i = 0; i < size && values.hasNext(); i++) {
      add(values.next());
    }
  }

  public RowResult copy() {
    return new RowResult(size(), this);
  }
}
