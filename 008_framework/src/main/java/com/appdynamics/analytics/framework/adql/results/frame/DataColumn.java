/*
 * Pairs a column header with an immutable list of elements. At construction it checks that each
 * present element matches the header's declared type. Missing elements are skipped by that check,
 * so a column may mix values of its type with missing ones. Columns are built either through from
 * or by adding elements to a Builder, whose build runs the same check.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.google.common.collect.ImmutableList;
import lombok.EqualsAndHashCode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static com.google.common.base.Preconditions.checkNotNull;

@EqualsAndHashCode
public class DataColumn {
  private final ColumnHeader columnHeader;
  private final List<DataElement> elements;

  private DataColumn(ColumnHeader columnHeader, List<DataElement> elements) {
    // Runs before checkNotNull, so a null header fails with a NullPointerException from
    // getFieldType rather than from the null check.
    validateDataElementTypes(columnHeader.getFieldType(), elements);
    this.columnHeader = checkNotNull(columnHeader);
    this.elements = ImmutableList.copyOf(elements);
  }

  private static void validateDataElementTypes(EventFieldType expected, List<DataElement> elements) {
    Predicate<DataElement> typePredicate;
    switch (expected) {
      case BOOLEAN:
        // Scalar cases call asScalarDataElement, which throws for a complex element. An array in a
        // BOOLEAN column therefore fails from that call, not with the message below.
        typePredicate = dataElement -> dataElement.asScalarDataElement().isBooleanType();
        break;
      case STRING:
        typePredicate = dataElement -> dataElement.asScalarDataElement().isStringType();
        break;
      case DATETIME:
        typePredicate = dataElement -> dataElement.asScalarDataElement().isDateTimeType();
        break;
      case NUMBER_FLOAT:
        typePredicate = dataElement -> dataElement.asScalarDataElement().isFloatType();
        break;
      case NUMBER_INT:
        typePredicate = dataElement -> dataElement.asScalarDataElement().isIntType();
        break;
      case ARRAY:
      case OBJECT:
        typePredicate = DataElement::isComplex;
        break;
      default:
        // Any other field type matches nothing, so such a column can hold only missing elements.
        typePredicate = v -> false;
        break;
    }
    // An empty list, or one made only of missing elements, passes for any type.
    if (!elements.stream().filter(dataElement -> !dataElement.isMissing()).allMatch(typePredicate)) {
      throw new ADQLIllegalStateException("Data elements must all be of type " + expected);
    }
  }

  public static DataColumn from(ColumnHeader columnHeader, List<DataElement> elements) {
    return new DataColumn(columnHeader, elements);
  }


  public static Builder newBuilder(ColumnHeader columnHeader) {
    return new Builder(columnHeader);
  }

  public int numRows() {
    return elements.size();
  }

  public List<DataElement> getDataElements() {
    return elements;
  }

  public ColumnHeader getColumnHeader() {
    return columnHeader;
  }

  public List<DataElement> getElements() {
    // Returns the same list as getDataElements.
    return elements;
  }

  public static class Builder {
    private final ColumnHeader columnHeader;
    private final List<DataElement> elements = new ArrayList<>();

    public Builder(ColumnHeader columnHeader) {
      // The header is not checked here; a null header fails only when build constructs the column.
      this.columnHeader = columnHeader;
    }

    public Builder addElement(DataElement element) {
      elements.add(element);
      return this;
    }

    public DataColumn build() {
      return DataColumn.from(columnHeader, elements);
    }
  }
}
