/*
 * Single entry point for creating result elements; each method forwards to the static creator of
 * one element class, so callers need not know the concrete types. Numeric text is parsed before
 * wrapping, and null stays a null element. A constant from a parsed query is mapped to a boolean,
 * int, float or string element by testing its kind in that order.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

import java.util.Collection;
import java.util.Map;

public class DataElementFactory {

  private DataElementFactory() {

  }

  /**
   * Float data element
   */
  public static ScalarDataElement floatType(Number value) {
    return DoubleDataElement.createDoubleDataElement(value);
  }

  /**
   * Int data element
   */
  public static ScalarDataElement intType(Number value) {
    return LongDataElement.createLongDataElement(value);
  }

  /**
   * Parses a string to an int data element
   */
  public static ScalarDataElement intTypeFromString(String value) {
    // Null skips parsing and yields a null int element; any other text is handed to
    // StringParser.parseLong as is.
    if (value==null)
    {
      return intType(null);
    }
    return intType(StringParser.parseLong(value));
  }

  /**
   * Parses a string to a float data element
   */
  public static ScalarDataElement floatTypeFromString(String value) {
    // Null skips parsing and yields a null float element; any other text goes to
    // StringParser.parseDouble.
    if (value==null)
    {
      return floatType(null);
    }
    return floatType(StringParser.parseDouble(value));
  }

  /**
   * Constructs an NaN Int Type data element
   */
  public static ScalarDataElement intTypeNan() {
    return LongDataElement.getNanValue();
  }

  /**
   * Constructs an NaN Float Type data element
   */
  public static ScalarDataElement floatTypeNan() {
    return DoubleDataElement.getNanValue();
  }

  /**
   * String data element
   */
  public static ScalarDataElement stringType(String value) {
    return StringDataElement.createStringDataElement(value);
  }

  /**
   * Boolean data element
   */
  public static ScalarDataElement booleanType(Boolean value) {
    return BooleanDataElement.createBooleanDataElement(value);
  }

  /**
   * Datetime data element
   */
  public static ScalarDataElement dateTimeType(String value) {
    return DateTimeDataElement.createDateTimeDataElement(value);
  }

  /**
   * Overload taking a Long instead of text; both overloads go to DateTimeDataElement.
   */
  public static ScalarDataElement dateTimeType(Long value) {
    return DateTimeDataElement.createDateTimeDataElement(value);
  }

  public static ScalarDataElement constantReferenceType(ConstantReference constantReference) {
    // Boolean is tested first, then numeric, then string; a constant that is none of these throws.
    if(constantReference.isBoolean()){
      return booleanType(constantReference.booleanValue());
    }
    if(constantReference.isNumeric()){
      Number number = constantReference.numericValue();
      // A numeric constant whose isIntType is false becomes a float element.
      if(constantReference.isIntType()) {
        return intType(number);
      } else{
        return floatType(number);
      }
    }
    if(constantReference.isString()){
      String value = constantReference.asString();
      return stringType(value);
    }
    throw new ADQLIllegalStateException("ConstantReference is not referencing to a boolean or numeric value");
  }

  /**
   * Object data element
   */
  public static ComplexDataElement objectType(Map<String, DataElement> value, Collection<String> childFields) {
    // childFields is passed through to the object element together with the map.
    return ObjectDataElement.createObjectDataElement(value, childFields);
  }

  /**
   * Empty object data element
   */
  public static ComplexDataElement emptyObject() {
    return ObjectDataElement.getEmptyObject();
  }

  /**
   * Missing data element
   */
  public static DataElement missing() {
    return MissingDataElement.instance();
  }

  /**
   * Array data element
   */
  public static ComplexDataElement arrayType(Collection<DataElement> values) {
    return ArrayDataElement.createArrayDataElement(values);
  }

  /**
   * Empty array data element
   */
  public static ComplexDataElement emptyArray() {
    return ArrayDataElement.getEmptyArray();
  }


}
