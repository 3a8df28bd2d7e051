/*
 * Holds lowercase string constants shared by the ADQL client code: query keywords, names of
 * request query parameters, and aggregation function names. The query clients in this package pass
 * several of them (start, end, mode, limit and others) as URL parameter names, so changing a value
 * changes what is sent to the server.
 */
package com.appdynamics.analytics.shared.rest.client.adql;

public class AdqlConstants {

    /**
     * ADQL related keywords
     * These keywords are used in a case-insensitive manner. So should always be in lowercase.
     */
    public static final String SELECT = "select";
    public static final String FROM = "from";
    public static final String WHERE = "where";
    /**
     * The value is only the single word "order", not "order by", despite the constant's name.
     */
    public static final String ORDERBY = "order";
    public static final String LIMIT = "limit";
    public static final String RELEVANTFIELDS = "relevantfields";
    public static final String START = "start";
    public static final String END = "end";
    public static final String FIELDS = "fields";
    public static final String FIELD = "field";
    public static final String DISTINCT = "distinct";
    public static final String AND = "and";
    public static final String OR = "or";
    public static final String EXISTS = "exists";
    public static final String NOT = "not";
    public static final String LIKE = "like";
    public static final String IN = "in";
    public static final String BETWEEN = "between";
    public static final String REGEXP = "regexp";
    public static final String LABEL = "label";
    public static final String QUERY = "query";
    public static final String RESULTS = "results";
    public static final String ERROR = "error";
    public static final String AGGREGATION = "aggregation";
    public static final String TYPE = "type";
    public static final String MODE = "mode";
    /**
     * CHUNK, SCROLLID, SIZE, OFFSET, OTHERS and TIMEZONE_ID are used by the query clients only as
     * request parameter names, and the caller's values are passed as strings.
     */
    public static final String CHUNK = "chunk";
    public static final String SCROLLID = "scrollid";
    public static final String SIZE = "size";
    public static final String OFFSET = "offset";
    public static final String OTHERS = "others";
    public static final String TIMEZONE_ID = "timezoneid";

    /**
     * ADQL AGGREGATION functions
     */
    public static final String AGGR_FUNCTION_COUNT = "count";
    public static final String AGGR_FUNCTION_SUM = "sum";
    public static final String AGGR_FUNCTION_AVG = "avg";
    public static final String AGGR_FUNCTION_MIN = "min";
    public static final String AGGR_FUNCTION_MAX = "max";
    public static final String AGGR_FUNCTION_STATS = "stats";
    public static final String AGGR_FUNCTION_PERCENTILE = "percentile";
    public static final String AGGR_FUNCTION_DISTINCTCOUNT = "distinctcount";


    /**
     * Private so the class is never instantiated; it only carries static constants.
     */
    private AdqlConstants() {

    }
}
