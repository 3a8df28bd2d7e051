/*
 * Part of the events-service stand-in (see EventsServiceStub): ADQL queries, parsed with the project's parser and
 * answered over stored events (or entities, or SLM records). The WHERE clause is evaluated on each of them through
 * the project's FilterVisitor: comparisons, AND/OR/NOT, IN, BETWEEN, LIKE, REGEXP and EXISTS on fields (a dotted
 * name is a path). The SELECT gives fields, or count(*) and count/sum/avg/min/max of a field over the matching
 * events; LIMIT bounds the rows. What the stand-in does not compute (grouping, series, percentiles, other functions,
 * DISTINCT, SINCE, HAVING, ORDER BY, nested filters) is a 400 RestError that says so.
 */
package stubs;

import static stubs.EventsServiceStub.JSON;

import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.function.AggregationFunction;
import com.appdynamics.analytics.framework.adql.parser.function.CountFunction;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;
import com.appdynamics.analytics.shared.rest.client.adql.SchemaNamesFuzzyEventTypeResolver;
import com.appdynamics.analytics.shared.rest.exceptions.StandardErrorSubStatusCodes;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

final class EventsServiceAdql implements FilterVisitor<Boolean> {
    private static final Set<String> AGGREGATES = Set.of("count", "sum", "avg", "min", "max");

    private final JsonNode event;

    private EventsServiceAdql(JsonNode event) {
        this.event = event;
    }

    /** Parses the query with the project's parser; a syntax error is a 400. */
    static ParsedQuery parse(String query) {
        try {
            return ADQLQueryParser.parseQuery(query, SchemaNamesFuzzyEventTypeResolver.get());
        } catch (ADQLParsingException e) {
            throw EventsServiceStub.error(Response.Status.BAD_REQUEST, StandardErrorSubStatusCodes.INVALID_QUERY,
                    e.getMessage());
        }
    }

    /** The query's first LIMIT; without one, no bound. */
    static long limit(ParsedQuery query) {
        return query.getLimits().isEmpty() ? Long.MAX_VALUE : query.getLimits().get(0);
    }

    static WebApplicationException unsupported(Object what) {
        return EventsServiceStub.error(Response.Status.BAD_REQUEST, StandardErrorSubStatusCodes.INVALID_QUERY,
                "The events service stand-in does not compute [" + what + "]");
    }

    /** Whether a stored event (or entity, or record) meets the query's WHERE; a filter not computed is a 400 at once. */
    static Predicate<JsonNode> where(ParsedQuery query) {
        Filter filter = query.getFilter();
        if (filter == null) {
            return event -> true;
        }
        filter.accept(new EventsServiceAdql(NullNode.getInstance()));
        return event -> filter.accept(new EventsServiceAdql(event));
    }

    /** The answer {fields, results, total} over the events that meet the WHERE, up to its LIMIT and the limit given. */
    static ObjectNode answer(ParsedQuery query, List<? extends JsonNode> stored, String limit) {
        String clause = query.isDistinct() ? "DISTINCT" : query.hasQueryTimeLimit() ? "SINCE"
                : query.hasHavingClause() ? "HAVING" : query.hasOrderByClause() ? "ORDER BY" : null;
        if (clause != null) {
            throw unsupported(clause);
        }
        List<JsonNode> matching = stored.stream().filter(where(query)).collect(Collectors.toList());
        List<String> labels = new ArrayList<>();
        List<ValueReference> selected = new ArrayList<>();
        for (LabeledReference reference : query.getLabeledReferences()) {
            if ("*".equals(reference.getLabel())) {
                Set<String> names = new LinkedHashSet<>();
                matching.forEach(event -> event.fieldNames().forEachRemaining(names::add));
                labels.addAll(names);
                names.forEach(name -> selected.add(FieldReference.named(name)));
            } else {
                labels.add(reference.getLabel());
                selected.add(reference.getValueReference());
            }
        }
        Stream<ArrayNode> rows = selected.stream().anyMatch(FunctionReference.class::isInstance)
                ? Stream.of(row(selected, reference -> aggregate(reference, matching)))
                : matching.stream().map(event -> row(selected, reference -> value(event, reference)));
        long max = limit(query);
        if (limit != null) {
            max = Math.min(max, Long.parseLong(limit));
        }
        ObjectNode result = JSON.createObjectNode();
        result.putArray("fields").addAll(labels.stream().map(JSON.getNodeFactory()::textNode).collect(Collectors.toList()));
        ArrayNode results = result.putArray("results");
        rows.limit(max).forEach(results::add);
        return result.put("total", results.size());
    }

    private static ArrayNode row(List<ValueReference> selected, Function<ValueReference, JsonNode> value) {
        ArrayNode row = JSON.createArrayNode();
        selected.forEach(reference -> row.add(value.apply(reference)));
        return row;
    }

    /** count(*), or the count, sum, avg, min or max of a field's values over the events. */
    private static JsonNode aggregate(ValueReference reference, List<? extends JsonNode> events) {
        QueryFunction function = reference instanceof FunctionReference
                ? ((FunctionReference) reference).getQueryFunction() : null;
        if (!(function instanceof AggregationFunction) || !AGGREGATES.contains(function.getFunctionName())) {
            throw unsupported(function == null ? "grouping by " + reference.toFriendlyString() : reference.toFriendlyString());
        }
        String name = function.getFunctionName();
        if (function instanceof CountFunction && ((CountFunction) function).isAllCount()) {
            return JSON.getNodeFactory().numberNode(events.size());
        }
        ValueReference input = ((AggregationFunction) function).getInputValueReference();
        List<JsonNode> values = events.stream().map(event -> value(event, input)).filter(value -> !value.isNull())
                .collect(Collectors.toList());
        if ("count".equals(name)) {
            return JSON.getNodeFactory().numberNode(values.size());
        }
        List<JsonNode> numbers = values.stream().filter(JsonNode::isNumber).collect(Collectors.toList());
        if (numbers.isEmpty()) {
            return "sum".equals(name) ? JSON.getNodeFactory().numberNode(0) : NullNode.getInstance();
        }
        DoubleSummaryStatistics stats = numbers.stream().mapToDouble(JsonNode::asDouble).summaryStatistics();
        double result = "sum".equals(name) ? stats.getSum() : "avg".equals(name) ? stats.getAverage()
                : "min".equals(name) ? stats.getMin() : stats.getMax();
        return !"avg".equals(name) && numbers.stream().allMatch(JsonNode::isIntegralNumber)
                ? JSON.getNodeFactory().numberNode((long) result) : JSON.getNodeFactory().numberNode(result);
    }

    /** The value of a field in the node (null when absent); what is not a field is a 400. */
    private static JsonNode value(JsonNode node, ValueReference reference) {
        if (!(reference instanceof FieldReference)) {
            throw unsupported(reference.toFriendlyString());
        }
        for (String name : ((FieldReference) reference).getQualifiedName().getNames()) {
            node = node.path(name);
        }
        return node.isMissingNode() ? NullNode.getInstance() : node;
    }

    /** The order of a value against a constant; null when they are not both numbers, texts or booleans. */
    private static Integer compare(JsonNode value, Object constant) {
        if (constant instanceof Number && value.isNumber()) {
            return Double.compare(value.asDouble(), ((Number) constant).doubleValue());
        } else if (constant instanceof String && value.isTextual()) {
            return value.asText().compareTo((String) constant);
        } else if (constant instanceof Boolean && value.isBoolean()) {
            return Boolean.compare(value.asBoolean(), (Boolean) constant);
        }
        return null;
    }

    private static boolean matches(JsonNode value, String regex) {
        return value.isTextual() && Pattern.compile(regex).matcher(value.asText()).matches();
    }

    /** A LIKE pattern as a regular expression: * is any text, ? one character, the rest is literal. */
    private static String glob(String pattern) {
        return Arrays.stream(pattern.split("(?=[*?])|(?<=[*?])"))
                .map(part -> "*".equals(part) ? ".*" : "?".equals(part) ? "." : Pattern.quote(part))
                .collect(Collectors.joining());
    }

    @Override
    public Boolean visit(AndFilter filter) {
        return filter.getLeft().accept(this) & filter.getRight().accept(this);
    }

    @Override
    public Boolean visit(OrFilter filter) {
        return filter.getLeft().accept(this) | filter.getRight().accept(this);
    }

    @Override
    public Boolean visit(NotFilter filter) {
        return !filter.getFilter().accept(this);
    }

    /** = and != with * or ? in the text are LIKE matches; against null they ask whether the field is absent. */
    @Override
    public Boolean visit(CompareFilter filter) {
        JsonNode value = value(event, filter.getLeftSide());
        Object constant = filter.getValue().getValue();
        Comparison comparison = filter.getComparison();
        if (constant == null) {
            return value.isNull() == (comparison == Comparison.EQ);
        } else if (filter.hasWildcard()) {
            return matches(value, glob((String) constant)) == (comparison == Comparison.EQ);
        }
        Integer order = compare(value, constant);
        return order == null ? comparison == Comparison.NEQ : comparison.compare((long) order, 0L);
    }

    @Override
    public Boolean visit(ExistsFilter filter) {
        return value(event, filter.getValueReference()).isNull() == filter.isNotExists();
    }

    @Override
    public Boolean visit(LikeFilter filter) {
        return matches(value(event, filter.getLeftSide()), glob(filter.getPattern()));
    }

    @Override
    public Boolean visit(ListFilter filter) {
        JsonNode value = value(event, filter.getLeftSide());
        return filter.getValues().stream().anyMatch(constant -> Integer.valueOf(0).equals(compare(value, constant.getValue())));
    }

    @Override
    public Boolean visit(RangeFilter filter) {
        JsonNode value = value(event, filter.getLeftSide());
        Integer lower = compare(value, filter.getLower().getValue());
        Integer upper = compare(value, filter.getUpper().getValue());
        return lower != null && upper != null && (filter.isLowerInclusive() ? lower >= 0 : lower > 0)
                && (filter.isUpperInclusive() ? upper <= 0 : upper < 0);
    }

    @Override
    public Boolean visit(RegExpFilter filter) {
        return matches(value(event, filter.getLeftSide()), filter.getRegexp());
    }

    @Override
    public Boolean visit(NestedFilter filter) {
        throw unsupported(filter);
    }
}
