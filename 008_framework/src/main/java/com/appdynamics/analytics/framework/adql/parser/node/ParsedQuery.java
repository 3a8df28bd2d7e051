/*
 * Holds the parsed form of a query (where filter, time limits, event type, distinct flag, selected
 * fields, having filter, order-by items and limits) and answers questions about it. The private
 * constructor is called only from the nested Builder's build(). build() works out the aggregation
 * analysis from the selected fields, adds group-by functions when aggregation is required,
 * constructs the query, and then runs the select, having and where validators on it. toBuilder
 * copies the state back into a fresh builder so callers can change parts and rebuild, which
 * computes the analysis again. toString renders the query back as select ... from ... text.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.parser.GroupByTransformation;
import com.appdynamics.analytics.framework.adql.parser.HavingFilterValidator;
import com.appdynamics.analytics.framework.adql.parser.SelectClauseValidator;
import com.appdynamics.analytics.framework.adql.parser.WhereClauseValidator;
import com.appdynamics.analytics.framework.adql.parser.node.aggregation.AggregationOrderBy;
import com.appdynamics.analytics.framework.adql.parser.node.aggregation.AggregationTree;
import com.appdynamics.analytics.framework.adql.parser.node.aggregation.QueryAggregationAnalysis;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReferences;
import com.appdynamics.analytics.framework.adql.parser.node.field.LookupReferences;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.BucketingFunctionCounter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;

/**
 * A query after it has been parsed.
 */
@Getter
@Slf4j
public class ParsedQuery {

    // Filter for the query
    private final Filter filter;
    // Since and until times
    private final QueryTimeLimit queryTimeLimit;
    // event type
    private final String eventType;
    // distinct
    private final boolean distinct;
    // Aggregation analysis of the selected values
    private final QueryAggregationAnalysis aggregationAnalysis;
    // List of fields for this query
    private final LabeledReferences labeledReferences;
    // Filter of the 'having' clause
    private final Optional<Filter> havingFilter;
    // List of items to order by
    private final List<OrderBy> orderBy;
    //The 'limit' clause
    private final List<Integer> limits;


    /**
     * Only Builder.build calls this, so each instance goes through the analysis and validation
     * steps there.
     */
    private ParsedQuery(final Filter filter,
                       final QueryTimeLimit queryTimeLimit,
                       final List<LabeledReference> labeledReferences,
                       final String eventType,
                       final Optional<Filter> havingFilter,
                       final List<OrderBy> orderBy,
                       final List<Integer> limits,
                       final boolean distinct,
                       final QueryAggregationAnalysis aggregationAnalysis) {
        this.filter = filter;
        this.queryTimeLimit = queryTimeLimit;
        this.eventType = eventType;
        this.distinct = distinct;
        this.labeledReferences = LabeledReferences.from(labeledReferences);
        this.aggregationAnalysis = aggregationAnalysis;
        // Null lists become empty, and the copies stop later builder changes from reaching this
        // query.
        this.orderBy = orderBy == null ? ImmutableList.of() : ImmutableList.copyOf(orderBy);
        this.limits = limits == null ? ImmutableList.of() : ImmutableList.copyOf(limits);
        this.havingFilter = havingFilter;
    }

    public Builder toBuilder() {
        // The aggregation analysis is not copied because build() computes it again from the copied
        // fields; an absent having filter is unwrapped to null, which build() wraps back into an
        // empty Optional.
        return Builder.newBuilder()
                .setFilter(filter)
                .setQueryTimeLimit(queryTimeLimit)
                .setEventType(eventType)
                .setLabeledReferences(labeledReferences)
                .setDistinct(distinct)
                .setOrderBy(orderBy)
                .setLimits(limits)
                .setHaving(havingFilter.orElse(null));
    }

    /**
     * The LabeledReferences wrapper is returned as a plain list of labeled fields.
     */
    public List<LabeledReference> getFields() {
        return labeledReferences;
    }

    /**
     * Only the value parts, in select order, without their labels.
     */
    public List<ValueReference> getValueReferences() {
        return labeledReferences.getValueReferences();
    }

    public boolean requiresAggregation() {
        return aggregationAnalysis.requiresAggregation();
    }

    public boolean hasFunnel() {
        return aggregationAnalysis.hasFunnel();
    }

    public int getNumMetricAggregationFields() {
        return aggregationAnalysis.getNumMetricAggregationFields();
    }

    public ListMultimap<LookupPath, AggregationOrderBy> getLookupPathToOrderBy(QuerySchema querySchema) {
        // Each call builds a new aggregation tree from the selected fields and the given schema,
        // then groups the order-by items by lookup path.
        return AggregationTree.from(labeledReferences, querySchema).getLookupPathToOrderBy(orderBy);
    }

    public <T extends ValueReference> IdentityHashMap<T, Void> getAllReferencedValueReferencesOfType(Class<T> clazz) {
        // The identity map works as a set keyed by object identity, so two equal but distinct
        // references are both kept and each instance can be matched exactly later.
        IdentityHashMap<T, Void> result = new IdentityHashMap<>();
        // Filtering by runtime class also keeps instances of subclasses of clazz.
        for (T reference : Iterables.filter(QueryValueReferences.from(this).keySet(), clazz)) {
            result.put(reference, null);
        }
        return result;
    }

    public LookupReferences getLookupReferences(QuerySchema querySchema) {
        // Only the selected fields are scanned, not filters or order-by items.
        return LookupReferences.from(labeledReferences.getValueReferences(), querySchema);
    }

    public int getNumberOfBucketingFunctions() {
        // Counts bucketing functions among the selected values only.
        return BucketingFunctionCounter.countBucketingFunctions(getValueReferences());
    }

    @Override
    public String toString() {
        // Clauses are appended in the fixed order select, distinct, fields, from, where, time
        // limit, having, order by, limit, each optional clause preceded by one space; fields a and
        // b from logs with distinct and limit 10 give "select distinct a, b from logs limit 10".
        StringBuilder sb = new StringBuilder();

        sb.append("select");
        sb.append(' ');

        if (isDistinct()) {
            sb.append("distinct");
            sb.append(' ');
        }

        /* Fields */
        List<String> fields = new ArrayList<>();
        for (LabeledReference ref : getFields()) {
            // Each field's friendly form decides how its label is shown.
            fields.add(ref.toFriendlyString());
        }
        sb.append(StringUtils.join(fields, ", "));
        sb.append(' ');

        /* From */
        sb.append("from");
        sb.append(' ');
        sb.append(getEventType());

        /* Where */
        if (filter != null) {
            sb.append(' ');
            sb.append("where");
            sb.append(' ');
            sb.append(getFilter().toString());
        }

        /* Since */
        if (queryTimeLimit != null) {
            sb.append(' ');
            // The time limit supplies its own clause text; no keyword is added here.
            sb.append(queryTimeLimit.asQueryString());
        }

        /* Having */
        if (havingFilter.isPresent()) {
            sb.append(' ');
            sb.append("having");
            sb.append(' ');
            sb.append(getHavingFilter().get().toString());
        }

        /* Order By */
        if (orderBy != null && orderBy.size() > 0) {
            sb.append(' ');
            sb.append("order by");
            sb.append(' ');
            // Each OrderBy prints as label and direction, joined by commas.
            sb.append(StringUtils.join(getOrderBy(), ", "));
        }

        /* Limit */
        if (limits != null && limits.size() > 0) {
            sb.append(' ');
            sb.append("limit");
            sb.append(' ');
            // Several limits print as a list, for example "limit 5, 10".
            sb.append(StringUtils.join(getLimits(), ", "));
        }

        return sb.toString();
    }

    public boolean hasHavingClause() {
        return getHavingFilter().isPresent();
    }

    public boolean hasOrderByClause() {
        return !getOrderBy().isEmpty();
    }

    public boolean hasLimitClause() {
        return !getLimits().isEmpty();
    }

    public boolean hasWhereClause() {
        // A null filter is how a missing where clause is represented.
        return getFilter() != null;
    }

    public boolean hasSinceClause() {
        // Compared by reference with the TimeValue.empty() instance, so a since clause counts as
        // present only when the since value is another object.
        return hasQueryTimeLimit() && getQueryTimeLimit().getSinceTimeValue() != TimeValue.empty();
    }

    public boolean hasQueryTimeLimit() {
        return getQueryTimeLimit() != null;
    }

    /**
     * Builder for {@link ParsedQuery}.
     */
    public static class Builder implements Node {
        /**
         * A null filter, time limit, event type or having filter means the clause is absent, while
         * the lists start empty and are filled by the setters and adders.
         */
        private Filter filter;
        private QueryTimeLimit queryTimeLimit;
        private List<LabeledReference> labeledReferences = new ArrayList<>();
        private String eventType;
        private List<OrderBy> orderBy = new ArrayList<>();
        private List<Integer> limits = new ArrayList<>();
        private boolean distinct;
        private Filter havingFilter;

        /**
         * Create a new builder with all fields initialized.
         * @return a new builder instance with empty fields.
         */
        public static Builder newBuilder() {
            // Each call gives an independent builder with empty lists and null or false for the
            // rest.
            return new Builder();
        }

        public Builder setFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setQueryTimeLimit(QueryTimeLimit queryTimeLimit) {
            this.queryTimeLimit = queryTimeLimit;
            return this;
        }

        public Builder setLabeledReferences(Collection<LabeledReference> labeledReferences) {
            // Replaces rather than appends; null leaves the field list empty.
            this.labeledReferences.clear();
            if (labeledReferences != null) {
                this.labeledReferences.addAll(labeledReferences);
            }
            return this;
        }

        public Builder setField(int index, LabeledReference field) {
            // The index must already exist, since ArrayList.set throws IndexOutOfBoundsException
            // otherwise; addField appends.
            this.labeledReferences.set(index, field);
            return this;
        }

        public Builder addField(LabeledReference fieldInfo) {
            this.labeledReferences.add(fieldInfo);
            return this;
        }

        public Builder addAllFields(Iterable<LabeledReference> valueReferences) {
            Iterables.addAll(this.labeledReferences, valueReferences);
            return this;
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setOrderBy(Collection<? extends OrderBy> orderBy) {
            // Replaces the whole order-by list; null clears it.
            this.orderBy.clear();
            if (orderBy != null) {
                this.orderBy.addAll(orderBy);
            }
            return this;
        }

        public Builder addOrderBy(OrderBy newOrderBy) {
            this.orderBy.add(newOrderBy);
            return this;
        }

        public Builder setLimits(List<? extends Integer> limits) {
            // Replaces the whole limit list; null clears it.
            this.limits.clear();
            if (limits != null) {
                this.limits.addAll(limits);
            }
            return this;
        }

        public Builder addLimit(Integer limit) {
            this.limits.add(limit);
            return this;
        }

        public Builder setDistinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        public Builder setHaving(Filter havingFilter) {
            this.havingFilter = havingFilter;
            return this;
        }

        public ParsedQuery build() {
            // The analysis is taken from the fields as set, before any group-by functions are
            // added, and the distinct flag goes into it.
            final QueryAggregationAnalysis builderAggregationAnalysis = QueryAggregationAnalysis.from(LabeledReferences.from(this.labeledReferences).getValueReferences(), this.distinct);
            // The query keeps this same analysis object, so requiresAggregation agrees with the
            // choice made by the helper below.
            final ParsedQuery parsedQuery = new ParsedQuery(this.filter
                    , this.queryTimeLimit
                    , getLabeledReferencesWithGroupByFunctions(builderAggregationAnalysis)
                    , this.eventType
                    , Optional.ofNullable(havingFilter)
                    , this.orderBy
                    , this.limits
                    , this.distinct
                    , builderAggregationAnalysis);

            // The validators see the finished query, including any added group-by functions and
            // the immutable list copies.
            SelectClauseValidator.validateSelectClause(parsedQuery);
            HavingFilterValidator.validateHavingClause(parsedQuery);
            WhereClauseValidator.validateWhereClause(parsedQuery);

            return parsedQuery;
        }

        private List<LabeledReference> getLabeledReferencesWithGroupByFunctions(QueryAggregationAnalysis queryAggregationAnalysis) {
            if (queryAggregationAnalysis.requiresAggregation()) {
                // GroupByTransformation is given the field list only when the analysis reports
                // that aggregation is required.
                return GroupByTransformation.addGroupByFunctions(this.labeledReferences);
            }
            // don't add group by functions if no aggregation is required
            return this.labeledReferences;
        }
    }
}
