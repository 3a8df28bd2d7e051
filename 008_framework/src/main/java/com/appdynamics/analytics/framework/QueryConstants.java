/*
 * Holds the fixed strings for query words, response keys, function names, filter kinds, keyword
 * arguments, field types and field attributes, all as static constants in a class that cannot be
 * instantiated. Most members are plain string literals. A few are grouped: one set of keyword
 * argument names, two maps from enum values to their text names, and two reverse maps built from
 * those by reverseMap. Static fields initialize in textual order, so each forward map must stay
 * declared above the reverse map derived from it.
 */
package com.appdynamics.analytics.framework;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldAttribute;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

public final class QueryConstants
{
    public static final String TOTAL = "total";
    public static final String MOREDATA = "moreData";
    /**
     * TRUE and FALSE match the text that String.valueOf(boolean) produces, so they compare equal
     * to printed boolean values.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String RESULTS = "results";
    public static final String FIELDS = "fields";
    public static final String FIELD = "field";
    public static final String LABEL = "label";
    public static final String QUERY = "query";
    public static final String ERROR = "error";
    public static final String ERROR_DETAILS = "error_details";
    public static final String PROGRESS = "progress";
    public static final String START = "start";
    public static final String END = "end";
    public static final String OTHERS = "others";
    public static final String NONE = "none";
    public static final String MODE = "mode";
    public static final String PAGE = "page";
    public static final String SCROLL = "scroll";
    public static final String CHUNK = "chunk";
    public static final String SIZE = "size";
    public static final String OFFSET = "offset";
    public static final String SCROLL_ID = "scrollid";
    public static final String TIMEZONE_ID = "timezoneid";
    public static final String STATUS = "status";
    public static final String REASON = "reason";
    public static final String DETAILS = "details";
    public static final String ID = "id";
    public static final String SELECT = "select";
    public static final String FROM = "from";
    public static final String WHERE = "where";
    /**
     * The constant is named ORDERBY but its value is "order", so code comparing against it sees
     * "order" and not "orderby".
     */
    public static final String ORDERBY = "order";
    public static final String LIMIT = "limit";
    public static final String DISTINCT = "distinct";
    public static final String HAVING = "having";
    public static final String AND = "and";
    public static final String OR = "or";
    public static final String ASC = "asc";
    public static final String DESC = "desc";
    public static final String EXISTS = "exists";
    public static final String NOT = "not";
    public static final String LIKE = "like";
    public static final String IN = "in";
    public static final String BETWEEN = "between";
    public static final String REGEXP = "regexp";
    public static final String TYPE = "type";
    /**
     * ARRAY_OF is a format pattern, not a literal name: String.format(ARRAY_OF, STRING) yields
     * "array(string)".
     */
    public static final String ARRAY_OF = "array(%s)";
    public static final String STRING = "string";
    public static final String AGGREGATION = "aggregation";

    public static final char ASTERISK = '*';
    public static final char QUESTION_MARK = '?';
    /**
     * WILDCARD_CHARACTERS holds exactly the two chars ASTERISK and QUESTION_MARK, so changing
     * either char also requires changing this string.
     */
    public static final String WILDCARD_CHARACTERS = "*?";

    /**
     * The value is AGGR_FUNCTION_DISTINCTCOUNT with a leading underscore; appending it to "host"
     * gives "host_distinctcount".
     */
    public static final String LOOKUPID_SUFFIX_COUNT = "_distinctcount";
    public static final String HANDLER_FUNCTION_FUNNEL = "funnel";

    public static final String SCHEMA_NAME = "eventType";
    public static final String SCHEMA = "schema";

    public static final String AGGR_FUNCTION_COUNT = "count";
    public static final String AGGR_FUNCTION_TOTAL_RESULT_COUNT = "totalResultCount";
    public static final String AGGR_FUNCTION_SUM = "sum";
    public static final String AGGR_FUNCTION_AVG = "avg";
    public static final String AGGR_FUNCTION_MIN = "min";
    public static final String AGGR_FUNCTION_MAX = "max";
    public static final String AGGR_FUNCTION_STDEV = "stdev";
    public static final String AGGR_FUNCTION_STATS = "stats";
    public static final String AGGR_FUNCTION_PERCENTILE = "percentile";
    public static final String AGGR_FUNCTION_SERIES = "series";
    public static final String AGGR_FUNCTION_RANGE = "range";
    public static final String AGGR_FUNCTION_TERMS = "terms";
    public static final String AGGR_FUNCTION_RELEVANT_FIELDS = "relevantfields";
    public static final String AGGR_FUNCTION_DISTINCTCOUNT = "distinctcount";
    public static final String AGGR_FUNCTION_FILTER = "filter";

    public static final String TRANSFORM_FUNCTION_SUBSTRING = "substring";
    public static final String TRANSFORM_FUNCTION_INDEX_OF = "indexOf";
    public static final String TRANSFORM_FUNCTION_LENGTH = "length";
    public static final String TRANSFORM_FUNCTION_TRIM = "trim";
    public static final String TRANSFORM_FUNCTION_CONCAT = "concat";

    public static final String MATH_EXPRESSION_AGGREGATION_FIELD_VALUE = "expression";
    public static final String TRANSFORM_FUNCTION_AGGREGATION_FIELD_VALUE = "transform";

    /**
     * Several filter names share their text with other constants, such as FILTER_AND with AND,
     * FILTER_NOT with NOT and FILTER_RANGE with AGGR_FUNCTION_RANGE, so a bare string cannot tell
     * which of the pair was meant.
     */
    public static final String FILTER_AND = "and";
    public static final String FILTER_COMPARE = "compare";
    public static final String FILTER_EXISTS = "exists";
    public static final String FILTER_LIKE = "like";
    public static final String FILTER_LIST = "list";
    public static final String FILTER_NOT = "not";
    public static final String FILTER_OR = "or";
    public static final String FILTER_RANGE = "range";
    public static final String FILTER_REGEXP = "regexp";

    public static final String AGGR_RELEVANT_FIELDS_RESULT_KEY = "key";
    public static final String AGGR_RELEVANT_FIELDS_RESULT_SCORE = "score";
    /**
     * This has the same value "count" as AGGR_FUNCTION_COUNT.
     */
    public static final String AGGR_RELEVANT_FIELDS_RESULT_COUNT = "count";
    public static final String AGGR_RELEVANT_FIELDS_RESULT_FG_PERCENT = "foreground_percent";
    public static final String AGGR_RELEVANT_FIELDS_RESULT_BG_PERCENT = "background_percent";
    public static final String AGGR_RELEVANT_FIELDS_RESULT_FG_COUNT = "foreground_count";
    public static final String AGGR_RELEVANT_FIELDS_RESULT_BG_COUNT = "background_count";

    public static final String SERIES_FUNCTION_AUTO_INTERVAL = "auto";

    public static final String KEYWORD_ARGUMENT_RANGE_STYLE_BUCKET_KEYS = "rangeStyleBucketKeys";
    public static final String KEYWORD_ARGUMENT_HEALTH = "health";
    public static final String KEYWORD_ARGUMENT_SHOW_HEALTH = "showHealth";
    public static final String KEYWORD_ARGUMENT_SHOW_ABANDONERS = "showAbandoners";
    public static final String KEYWORD_ARGUMENT_STRICT_ENDPOINTS = "strictEndpoints";
    /**
     * KEYWORD_ARGUMENT_OFFSET has the same value as OFFSET.
     */
    public static final String KEYWORD_ARGUMENT_OFFSET = "offset";
    /**
     * The set contains all six KEYWORD_ARGUMENT_ names declared above, and Set.contains on it
     * matches exact strings only. A new keyword argument constant is not in the set unless it is
     * also added here.
     */
    public static final Set<String> KEYWORD_ARGUMENTS = ImmutableSet.of(
        KEYWORD_ARGUMENT_OFFSET,
        KEYWORD_ARGUMENT_STRICT_ENDPOINTS,
        KEYWORD_ARGUMENT_RANGE_STYLE_BUCKET_KEYS,
        KEYWORD_ARGUMENT_SHOW_ABANDONERS,
        KEYWORD_ARGUMENT_SHOW_HEALTH,
        KEYWORD_ARGUMENT_HEALTH
    );

    public static final String FIELD_TYPE_UNKNOWN = "unknown";
    public static final String FIELD_TYPE_STRING = "string";
    public static final String FIELD_TYPE_INTEGER = "integer";
    public static final String FIELD_TYPE_FLOAT = "float";
    public static final String FIELD_TYPE_BOOLEAN = "boolean";
    public static final String FIELD_TYPE_DATE = "date";
    public static final String FIELD_TYPE_ARRAY = "array";
    public static final String FIELD_TYPE_OBJECT = "object";
    /**
     * FIELD_TYPE_NULL has no entry in FIELD_TYPE_NAMES, so QUERY_TYPE_NAMES has no "null" key and
     * get("null") on it returns null.
     */
    public static final String FIELD_TYPE_NULL = "null";

    public static final String FIELD_ATTRIBUTE_FULLTEXT = "fulltext";
    public static final String FIELD_ATTRIBUTE_CHILDDOC = "childdoc";

    /**
     * ImmutableMap keeps insertion order. Its builder throws IllegalArgumentException at build()
     * if a key repeats. The values must also stay distinct, or reverseMap fails when building
     * QUERY_TYPE_NAMES.
     */
    public static final ImmutableMap<EventFieldType, String> FIELD_TYPE_NAMES =
        ImmutableMap.<EventFieldType, String>builder()
            .put(EventFieldType.UNKNOWN, FIELD_TYPE_UNKNOWN)
            .put(EventFieldType.STRING, FIELD_TYPE_STRING)
            .put(EventFieldType.NUMBER_INT, FIELD_TYPE_INTEGER)
            .put(EventFieldType.NUMBER_FLOAT, FIELD_TYPE_FLOAT)
            .put(EventFieldType.BOOLEAN, FIELD_TYPE_BOOLEAN)
            .put(EventFieldType.DATETIME, FIELD_TYPE_DATE)
            .put(EventFieldType.ARRAY, FIELD_TYPE_ARRAY)
            .put(EventFieldType.OBJECT, FIELD_TYPE_OBJECT).build();

    /**
     * The two attribute names differ, which lets reverseMap invert this map without a duplicate
     * key.
     */
    public static final ImmutableMap<FieldAttribute, String> FIELD_ATTRIBUTE_NAMES =
            ImmutableMap.<FieldAttribute, String>builder()
                    .put(FieldAttribute.FULLTEXT, FIELD_ATTRIBUTE_FULLTEXT)
                    .put(FieldAttribute.CHILDDOC, FIELD_ATTRIBUTE_CHILDDOC).build();

    /**
     * This must follow FIELD_TYPE_NAMES in the source. Declared earlier, it would call reverseMap
     * with a still-null field during class initialization and throw. For example, it maps
     * "integer" back to EventFieldType.NUMBER_INT.
     */
    public static final ImmutableMap<String, EventFieldType> QUERY_TYPE_NAMES =
        reverseMap(FIELD_TYPE_NAMES);

    /**
     * This gives the inverse lookup of FIELD_ATTRIBUTE_NAMES, for example "fulltext" to
     * FieldAttribute.FULLTEXT, and so has the same ordering requirement.
     */
    public static final ImmutableMap<String, FieldAttribute> QUERY_ATTRIBUTE_NAMES =
            reverseMap(FIELD_ATTRIBUTE_NAMES);

    /**
     * Swaps each key and value and keeps the input's iteration order. If two keys shared a value,
     * for example two field types both named "string", build() would throw
     * IllegalArgumentException and the class would fail to initialize.
     */
    private static <T> ImmutableMap<String, T> reverseMap(ImmutableMap<T, String> map)
    {
        final ImmutableMap.Builder<String, T> newMapBuilder = ImmutableMap.builder();
        for (final Map.Entry<T, String> entry : map.entrySet())
        {
            // The value becomes the key, so each distinct text name points back to exactly one
            // enum constant.
            newMapBuilder.put(entry.getValue(), entry.getKey());
        }
        return newMapBuilder.build();
    }

    /**
     * The private constructor blocks instantiation, so members are reached only statically.
     */
    private QueryConstants()
    {
    }
}
