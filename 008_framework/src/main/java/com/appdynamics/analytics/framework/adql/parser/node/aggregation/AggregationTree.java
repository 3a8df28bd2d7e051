/*
 * Turns the labeled select list into a flat list of aggregation nodes, each tagged with the bucket
 * path it falls under, and then matches ORDER BY items to those nodes. from() resolves lookup
 * references through the query schema and walks the select items in order, so each non-aggregated
 * item opens a new bucket and the metric aggregations after it attach to that bucket.
 * getLookupPathToOrderBy then indexes the nodes by label and emits one AggregationOrderBy per
 * match, grouped by bucket path.
 */
package com.appdynamics.analytics.framework.adql.parser.node.aggregation;

import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.parser.node.OrderBy;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LabeledReferences;
import com.appdynamics.analytics.framework.adql.parser.node.field.LookupReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LookupReferences;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceFunctionAnalysis;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;

import java.util.List;

public class AggregationTree {
    private final List<AggregationNode> aggregationNodes;

    public static AggregationTree from(LabeledReferences labeledReferences, QuerySchema querySchema) {
        List<AggregationNode> aggregationNodes = getAggregationNodes(labeledReferences, querySchema);
        return new AggregationTree(aggregationNodes);
    }

    /**
     * An order-by label that matches no node is skipped without error, and a label found on two
     * nodes yields two entries, one per node.
     */
    public ListMultimap<LookupPath, AggregationOrderBy> getLookupPathToOrderBy(List<OrderBy> orderBy) {
        // Map from label to nodes (allows us to track if a label is ambiguous)
        ListMultimap<String, AggregationNode> bucketsByLabel = bucketMapByLabel();
        // Lookup path to list of order bys (allows us to track if there are multiple order by's for a single bucket)
        ListMultimap<LookupPath, AggregationOrderBy> lookupPathAggregationNodeOrderBy = ArrayListMultimap.create();

        for (OrderBy orderByItem : orderBy) {
            // For example, with select items city and a metric labeled cnt, ORDER BY cnt finds the
            // metric node and is stored under the path of city.
            for (AggregationNode node : bucketsByLabel.get(orderByItem.getLabel().getNameAsString())) {
                lookupPathAggregationNodeOrderBy.put(node.getBucketPath(), new AggregationOrderBy(orderByItem, node.getLookupReference()));
            }
        }

        return lookupPathAggregationNodeOrderBy;
    }

    /**
     * A node can be stored under two keys, its own label and its input's default label. Nodes that
     * share a label all stay in the list, in select order.
     */
    private ListMultimap<String, AggregationNode> bucketMapByLabel() {
        ListMultimap<String, AggregationNode> bucketsByLabel = ArrayListMultimap.create();

        // Bucket all the aggregation nodes by label
        for (AggregationNode selectItem : aggregationNodes) {
            bucketsByLabel.put(selectItem.getLabel(), selectItem);

            // For a bucketing function, also key the node by the default label of the function's input,
            // so an order by on that input finds the bucket.
            ValueReferenceFunctionAnalysis analysis = ValueReferenceFunctionAnalysis.analyze(selectItem.getLookupReference().getValueReference());
            if (analysis.isBucketingFunction()) {
                bucketsByLabel.put(analysis.getAggregationFunction().getInputReferenceDefaultLabel(), selectItem);
            }
        }
        return bucketsByLabel;
    }

    /**
     * Relies on the lookup references built from labeledReferences being index-aligned with them,
     * one lookup per labeled reference.
     */
    private static List<AggregationNode> getAggregationNodes(LabeledReferences labeledReferences, QuerySchema querySchema) {
        // Metric aggregations that appear before any non-aggregated item fall under the empty
        // path.
        LookupPath currentBucketPath = LookupPath.EMPTY;
        LookupReferences lookupReferences = LookupReferences.from(labeledReferences.getValueReferences(), querySchema);
        ImmutableList.Builder<AggregationNode> nodes = ImmutableList.builder();
        for (int i = 0; i < labeledReferences.size(); i++) {
            LabeledReference labeledReference = labeledReferences.get(i);
            LookupReference lookupReference = lookupReferences.get(i);
            // Trace for select a, m1, b, m2 where m1 and m2 are metric aggregations: a opens
            // bucket a, m1 gets path a, b opens bucket b, and m2 gets path b.
            if (ValueReferenceUtil.containsMetricAggregation(labeledReference.getValueReference())) {
                nodes.add(new AggregationNode(currentBucketPath, labeledReference.getLabel(), lookupReference));
            } else {
                // A non-aggregated item starts a new bucket; its node carries its own path, and
                // later metrics nest under it until the next such item.
                currentBucketPath = lookupReference.getLookupPath();
                nodes.add(new AggregationNode(currentBucketPath, labeledReference.getLabel(), lookupReference));
            }
        }

        return nodes.build();
    }

    private AggregationTree(List<AggregationNode> aggregationNodes) {
        this.aggregationNodes = aggregationNodes;
    }

    public List<AggregationNode> getAggregationNodes() {
        return aggregationNodes;
    }
}
