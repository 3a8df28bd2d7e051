/*
 * Holds an immutable list of result elements and, alongside it, the subset that are complex, so
 * field lookups can search nested objects and arrays. getField gathers the named field from each
 * complex member that has it into a new array. Null or empty input always yields one shared empty
 * instance.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.google.common.collect.ImmutableList;
import lombok.EqualsAndHashCode;

import java.util.Collection;
import java.util.List;

@EqualsAndHashCode(callSuper = true)
class ArrayDataElement extends AbstractDataElement<List<DataElement>> implements ComplexDataElement {
  private static final ArrayDataElement EMPTY_ELEMENT = new ArrayDataElement(ImmutableList.of());


  /**
   * Filled once at construction so that containsField and getField skip scalar members.
   */
  private final List<ComplexDataElement> objectElements;

  private ArrayDataElement(Collection<DataElement> values) {
    super(ImmutableList.copyOf(values));
    ImmutableList.Builder<ComplexDataElement> objectElementsBuilder = ImmutableList.builder();
    for (DataElement dataElement : values) {
      if (dataElement.isComplex()) {
        objectElementsBuilder.add((ComplexDataElement) dataElement);
      }
    }
    this.objectElements = objectElementsBuilder.build();
  }

  public static ArrayDataElement getEmptyArray() {
    return EMPTY_ELEMENT;
  }

  public static ArrayDataElement createArrayDataElement(Collection<DataElement> value) {
    // Null and empty both map to the shared instance, so an empty array never allocates.
    return (value == null || value.isEmpty()) ? EMPTY_ELEMENT : new ArrayDataElement(value);
  }

  @Override
  public boolean isArray() {
    return true;
  }

  @Override
  public boolean isEmpty() {
    return getValue().isEmpty();
  }

  @Override
  public ComplexDataElement asArray() {
    return this;
  }


  @Override
  public void writeValue(ResultWriter writer) {
    // Written as a nested result framed by begin and end calls, the same shape DataRow uses for a
    // row.
    writer.beginResult();
    for (DataElement columnValue : getValue()) {
      columnValue.writeValue(writer);
    }
    writer.endResult();
  }

  @Override
  public boolean isObjectType() {
    return false;
  }

  @Override
  public boolean containsField(String fieldName) {
    for (ComplexDataElement dataElement : objectElements) {
      if (dataElement.containsField(fieldName)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public DataElement getField(String fieldName) {
    ImmutableList.Builder<DataElement> result = ImmutableList.builder();
    for (ComplexDataElement dataElement : objectElements) {
      if (dataElement.containsField(fieldName)) {
        result.add(dataElement.getField(fieldName));
      }
    }
    // Scalar members are skipped, so members {a:1}, {b:2} and 5 looked up with "a" give [1]; if no
    // member has the field, the result is the shared empty array.
    return createArrayDataElement(result.build());
  }

  @Override
  public Iterable<DataElement> elements() {
    return getValue();
  }
}
