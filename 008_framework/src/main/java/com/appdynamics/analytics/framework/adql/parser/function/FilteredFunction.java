/*
 * Wraps a single-value metric aggregation with a filter, so the metric is computed only over
 * events that match the filter. from() checks for exactly two arguments. The first must be a
 * function reference whose function passes isSingleValueMetricFunction, and the second must be a
 * filter reference. It then stores the inner function, the filter and the filter's input context.
 * Output metadata, nested-path answers and field matching are delegated to the inner function.
 * Each instance takes its own id from a shared counter, so its lookup path differs from that of
 * other filtered functions over the same field.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingHelper;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.QueryInputContext;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.CountAnalysis;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import lombok.Getter;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

@Getter
public class FilteredFunction extends AggregationFunction {
    private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(2, 2, "filter");
    /**
     * Shared by all instances. AtomicLong keeps ids distinct even when functions are constructed
     * on several threads.
     */
    private static final AtomicLong globalIdCounter = new AtomicLong(0);

    /**
     * Assigned at construction from the shared counter, so two identical filter expressions still
     * get different ids and lookups.
     */
    private final long id = globalIdCounter.getAndIncrement();

    /**
     * The filter taken from the filter argument.
     */
    private final Filter filter;
    /**
     * The metric being filtered. Output metadata, field matching and nested-path queries are all
     * answered by it.
     */
    private final AggregationFunction unfilteredFunction;

    /**
     * Input context of the filter argument; its raw text is used in the argument strings.
     */
    private final QueryInputContext filterArgumentInputContext;

    private FilteredFunction(FunctionArguments functionArguments,
                             AggregationFunction unfilteredFunction,
                             Filter filter,
                             QueryInputContext filterArgumentInputContext) {
        super("filter", functionArguments);
        this.filter = filter;
        this.unfilteredFunction = unfilteredFunction;
        this.filterArgumentInputContext = filterArgumentInputContext;
    }

    public static FilteredFunction from(FunctionArguments functionArguments) {
        ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
        // getFirst and get(1) both succeed because the count check above requires exactly two
        // positional arguments.
        ValueReference inputValueReference = functionArguments.getFirst();
        if (!(inputValueReference instanceof FunctionReference)) {
            throw new ADQLParsingException("Filter must have a function argument");
        }
        FunctionReference unfilteredFunction = (FunctionReference) inputValueReference;
        validateCanBeNestedInFilter(unfilteredFunction);

        ValueReference filterArgument = functionArguments.getPositionalArguments().get(1);
        if (!(filterArgument instanceof FilterReference)) {
            throw new ADQLParsingException("Filter must have a filter argument");
        }
        FilterReference functionFilter = (FilterReference) filterArgument;

        // The cast relies on the single-value metric check having passed. An absent input context
        // is replaced by an empty one, so filterArgumentInputContext is never null.
        return new FilteredFunction(functionArguments,
                (AggregationFunction) unfilteredFunction.getQueryFunction(),
                functionFilter.getFilter(),
                functionFilter.getQueryInputContext().or(QueryInputContext.empty()));
    }

    private static void validateCanBeNestedInFilter(FunctionReference functionReference) {
        if (!ADQLParsingHelper.isSingleValueMetricFunction(functionReference)) {
            throw new ADQLParsingException(String.format("[%s] function can not be nested in filter", functionReference.getQueryFunction()));
        }
    }

    /**
     * Wraps the inner function in a fresh reference so that CountAnalysis can inspect it. Returns
     * true when the inner function is an all-count according to that analysis.
     */
    public boolean isFilteredAllCount() {
        FunctionReference functionReference = new FunctionReference(getUnfilteredFunction());
        return CountAnalysis.analyze(functionReference).isAllCount();
    }

    @Override
    public boolean isOnValueReference(ValueReference valueReference) {
        return unfilteredFunction.isOnValueReference(valueReference);
    }

    @Override
    public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
        return unfilteredFunction.getOutputFieldMetadata(querySchema);
    }

    @Override
    public boolean hasNestedPath(QuerySchema querySchema) {
        return unfilteredFunction.hasNestedPath(querySchema);
    }

    @Override
    public String getLongestNestedPath(QuerySchema querySchema) {
        return unfilteredFunction.getLongestNestedPath(querySchema);
    }

    @Override
    protected Set<EventFieldType> allowedInputTypes() {
        return EventFieldType.ALL_EVENT_FIELD_TYPES;
    }

    @Override
    protected ArgumentValidator argumentValidator() {
        return ARGUMENT_VALIDATOR;
    }

    @Override
    protected List<String> getArgumentsAsStrings() {
        // The second label is the filter exactly as written in the query, taken from its input
        // context, rather than a form rebuilt from the Filter object.
        return ImmutableList.of(
                inputValueReference.getDefaultLabel(),
                filterArgumentInputContext.getRawInputText());
    }

    @Override
    public String getDefaultLookup() {
        // For example, id 3 over inner field F yields a lookup path of F, "filter", "3", so the
        // results of several filters on F land under distinct keys.
        return LookupPath.of(unfilteredFunction.getFullField(), "filter", String.valueOf(id)).stringValue();
    }

    @Override
    public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
        return visitor.visitFilteredFunction(this, context);
    }
}
