/*
 * Immutable holder that pairs a select item's label and resolved lookup reference with the bucket
 * path it aggregates under; AggregationTree builds one per select item and groups ORDER BY matches
 * by that bucket path.
 */
package com.appdynamics.analytics.framework.adql.parser.node.aggregation;

import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.parser.node.field.LookupReference;

import java.beans.ConstructorProperties;

public class AggregationNode {
    /**
     * For a metric aggregation this is the path of the nearest earlier non-aggregated item, or
     * LookupPath.EMPTY if there is none; for any other item it is the item's own lookup path.
     */
    private final LookupPath bucketPath;
    private final String label;
    private final LookupReference lookupReference;

    public LookupPath getBucketPath() {
        return bucketPath;
    }

    public String getLabel() {
        return label;
    }

    public LookupReference getLookupReference() {
        return lookupReference;
    }

    @ConstructorProperties({"bucketPath", "label", "lookupReference"})
    public AggregationNode(LookupPath bucketPath, String label, LookupReference lookupReference) {
        this.bucketPath = bucketPath;
        this.label = label;
        this.lookupReference = lookupReference;
    }
}
