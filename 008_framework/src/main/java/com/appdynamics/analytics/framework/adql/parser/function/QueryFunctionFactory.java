/*
 * Maps a query's function name to the static from factory of the matching QueryFunction class and
 * applies that factory to the parsed arguments. Names are looked up case-insensitively. Each
 * factory performs its own argument checks, so make either returns a built function or propagates
 * that factory's exception.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.function.range.RangeFunction;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.google.common.collect.ImmutableSortedMap;

import java.util.Map;
import java.util.function.Function;

public class QueryFunctionFactory {
  /**
   * The private constructor means the class is used only through its static make method.
   */
  private QueryFunctionFactory() { }

  /**
   * Ordering by String.CASE_INSENSITIVE_ORDER makes indexof, IndexOf and INDEXOF the same key.
   * Adding a name that differs from an existing one only in case would make build throw on the
   * duplicate key.
   */
  private static final Map<String, Function<FunctionArguments, QueryFunction>> SUPPLIERS =
      ImmutableSortedMap.<String, Function<FunctionArguments, QueryFunction>>orderedBy(
          String.CASE_INSENSITIVE_ORDER)
          .put("series", SeriesFunction::from)
          .put("range", RangeFunction::from)
          .put("max", MaxFunction::from)
          .put("min", MinFunction::from)
          .put("sum", SumFunction::from)
          .put("avg", AverageFunction::from)
          .put("stdev", StdevFunction::from)
          .put("stats", StatsFunction::from)
          .put("count", CountFunction::from)
          .put("totalResultCount", TotalResultCountFunction::from)
          .put("distinctcount", DistinctCountFunction::from)
          .put("relevantfields", RelevantFieldsFunction::from)
          .put("percentile", PercentileFunction::from)
          .put("filter", FilteredFunction::from)
          .put("terms", TermsFunction::from)
          .put("funnel", FunnelHandlerFunction::from)

          // Scalar functions
          .put("substring", SubstringFunction::from)
          .put("indexOf", IndexOfFunction::from)
          .put("length", LengthFunction::from)
          .put("trim", TrimFunction::from)
          .put("concat", ConcatFunction::from)
          .put("now", NowFunction::from)
          .put("toDate", ToDateFunction::from)
          .put("toFloat", ToFloatFunction::from)
          .put("toInt", ToIntFunction::from)
          .put("toString", ToStringFunction::from)
          .put("ifNull", IfNullFunction::from)
          .put("round", RoundFunction::from)
          .build();

  public static QueryFunction make(String functionName, FunctionArguments functionArguments) {
    // Lookup uses the same case-insensitive comparator as the keys. A name that is not registered,
    // such as median, falls through to the ADQLParsingException below.
    if (SUPPLIERS.containsKey(functionName)) {
      return SUPPLIERS.get(functionName).apply(functionArguments);
    }
    throw new ADQLParsingException(String.format("Unsupported function [%s]", functionName));
  }
}
