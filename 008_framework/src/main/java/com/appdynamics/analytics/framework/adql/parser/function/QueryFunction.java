package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;

import java.util.List;
import java.util.Map;

/**
 * This is the common contract for every parsed ADQL function call. Implementations check the
 * argument count when they are built from arguments, but the argument types can only be checked
 * later against a schema through validateArgumentTypes. Callers use the is-methods to decide how
 * to treat a function. A visitor dispatches to the concrete type through accept.
 */
public interface QueryFunction {
  /**
   * Returns the function name without any field.
   */
  String getFunctionName();

  /**
   * Returns the public function name for the function. This is usually the function name, but
   * in some cases the function name is different than the public name.
   */
  String getPublicFunctionName();

  /**
   * Returns the name and type of the column this call produces. The type may depend on the
   * argument field types in the given schema, as in ifNull or percentile.
   */
  ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema);

  /**
   * Returns the function arguments that are positional (no names, just locations)
   */
  List<ValueReference> getPositionalArguments();

  /**
   * Returns a map of keyword argument names to their constant values. Example:
   * some_function(input=field,method=500) would return a map with String keys of "input" and
   * "method".
   */
  Map<String, ConstantReference> getKeywordArguments();

  /**
   * This returns all of the functional arguments associated with the function. This should be used
   * only for explicit reconstruction of the original query.
   */
  FunctionArguments getFunctionArguments();

  /**
   * Returns true if this function is an aggregation function (e.g. SUM)
   */
  boolean isAggregationFunction();

  /**
   * Returns this function as an AggregationFunction.
   */
  AggregationFunction asAggregationFunction();

  /**
   * Returns true if this function is a bucketing function
   */
  boolean isBucketingFunction();

  /**
   * Returns true if this function is a metric function
   */
  boolean isMetricFunction();

  /**
   * Returns true if this function represents a transform (e.g. indexOf)
   */
  boolean isTransformFunction();

  /**
   * Throws if the argument types are not compatible with the function.
   *
   * @param querySchema the current query schema
   */
  void validateArgumentTypes(QuerySchema querySchema);

  /**
   * Returns the canonical ADQL form of the function call. i.e. sum(field) or terms(name,primary)
   */
  String getFullField();

  /**
   * Returns the default lookup string that best matches this function. This is used for situations
   * in which we search recursively through any group bys and aggregations for functions that are of
   * the form 'sum(name)'. In general, each function type defines a default lookup that is minimally
   * sufficient to provide a unique lookup. For example, a terms function may define a lookup of
   * 'terms(id)' so that instances of 'terms(id,primary)', 'terms(id,5)', and so forth are all found.
   */
  String getDefaultLookup();

  <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context);
}
