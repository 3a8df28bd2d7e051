/*
 * Static helpers for ADQL parsing: literal parsers that turn Java parse failures into
 * ADQLParsingException, a check for sortable field types, and classification of metric function
 * names. The only instance state is the FuzzyEventTypeResolver, which normalizes event type names.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceFunctionAnalysis;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADQLParsingHelper
{
  private static final Logger log = LoggerFactory.getLogger(ADQLParsingHelper.class);

  public static final String ALL_FIELD = "*";

  /**
   * Matched with exact, case-sensitive string equality, so only the spellings listed here count.
   */
  private static final Set<String> SINGLE_METRIC_FUNCTION_NAMES = ImmutableSet.of(
      "count",
      "totalResultCount",
      "avg",
      "max",
      "min",
      "sum",
      "distinctcount"
  );

  /**
   * totalResultCount is not read from results; MathExpressionEvaluatorFactory substitutes the
   * known count after the query.
   */
  private static final Set<String> CALCULATED_POST_QUERY_FUNCTIONS = ImmutableSet.of(
      "totalResultCount"
  );

  static final ImmutableSet<EventFieldType> SORTING_ALLOWED_FIELD_TYPES = ImmutableSet.<EventFieldType>builder()
      .add(EventFieldType.STRING)
      .add(EventFieldType.NUMBER_FLOAT)
      .add(EventFieldType.NUMBER_INT)
      .add(EventFieldType.DATETIME)
      .add(EventFieldType.BOOLEAN)
      .build();

  private final FuzzyEventTypeResolver fuzzyEventTypeResolver;

  public ADQLParsingHelper(FuzzyEventTypeResolver fuzzyEventTypeResolver)
  {
    this.fuzzyEventTypeResolver = fuzzyEventTypeResolver;
  }

  public static List<String> convertToString(List<?> input)
  {
    // Guava's Lists.transform returns a lazy view: toString runs on each access, and later changes
    // to input show through.
    return Lists.transform(input, Functions.toStringFunction());
  }

  public String normalizeEventType(String eventType)
  {
    return fuzzyEventTypeResolver.rename(eventType);
  }

  public static double parseDoubleLiteral(String doubleLiteral)
  {
    try {
      // For example, "1.5" gives 1.5, while "abc" throws with "Failed to parse double: abc".
      return Double.parseDouble(doubleLiteral);
    }
    catch (NumberFormatException ex) {
      throw new ADQLParsingException(
          String.format("Failed to parse double: %s", doubleLiteral)
      );
    }
  }

  public static long parseLongLiteral(String longLiteral)
  {
    try {
      // For example, "12" gives 12; "1.0" or a value beyond the long range throws.
      return Long.parseLong(longLiteral);
    }
    catch (NumberFormatException ex) {
      throw new ADQLParsingException(
          String.format("Failed to parse long: %s", longLiteral)
      );
    }
  }

  public static boolean parseBooleanLiteral(String booleanLiteral)
  {
    // Case-insensitive, so "TRUE" gives true; anything else, such as "yes", throws.
    if (booleanLiteral.equalsIgnoreCase("true")) {
      return true;
    } else if (booleanLiteral.equalsIgnoreCase("false")) {
      return false;
    } else {
      throw new ADQLParsingException(
          String.format("Failed to parse boolean: %s", booleanLiteral)
      );
    }
  }

  public static DateTime parseDateTime(String dateTime)
  {
    try {
      // Any Joda parse failure is wrapped and keeps its original message.
      return DateTime.parse(dateTime);
    }
    catch (Exception e) {
      throw new ADQLParsingException(e.getMessage(), e);
    }
  }

  public static Long parseDateTimeAsEpochOrString(String dateTime)
  {
    try {
      // Digits are tried first: "1000" gives 1000, while "1970-01-01T00:00:01Z" fails here and
      // then parses as a date to 1000 millis.
      return Long.parseLong(dateTime);
    }
    catch (NumberFormatException e) {
      return parseDateTime(dateTime).getMillis();
    }
  }

  public static String validateDateTime(String dateTime)
  {
    // Parsed only to validate; the original string is returned unchanged.
    parseDateTime(dateTime);
    return dateTime;
  }

  public static boolean parseStringLiteral(String stringLiteral, boolean expectsQuote)
  {
    if (expectsQuote) {
      // When quotes are expected, both ends must be quotes, so "'abc" throws.
      if (!stringLiteral.startsWith("'") || !stringLiteral.endsWith("'")) {
        throw new ADQLParsingException(
            String.format("Failed to parse string: %s", stringLiteral)
        );
      }
    }
    return true;
  }

  public static boolean isFieldSortable(EventFieldType fieldType)
  {
    return SORTING_ALLOWED_FIELD_TYPES.contains(fieldType);
  }

  public static boolean isSingleValueMetricFunction(FunctionReference functionReference)
  {
    ValueReferenceFunctionAnalysis analysis = ValueReferenceFunctionAnalysis.analyze(functionReference);
    // A filtered metric is judged by its inner function, so a filtered sum counts because "sum" is
    // in the set.
    if (analysis.isFilteredMetric()) {
      return SINGLE_METRIC_FUNCTION_NAMES.contains(analysis.getFilteredFunction().getUnfilteredFunction().getFunctionName());
    }
    return SINGLE_METRIC_FUNCTION_NAMES.contains(functionReference.getQueryFunction().getFunctionName());
  }

  public static boolean isCalculatedPostQuery(QueryFunction queryFunction)
  {
    return CALCULATED_POST_QUERY_FUNCTIONS.contains(queryFunction.getFunctionName());
  }
}
