/*
 * Immutable pair of a value reference and the lookup path it resolves to. AggregationTree reads
 * the path to form buckets and key ORDER BY matches, and keeps the value reference for metric
 * checks.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.LookupPath;

import java.beans.ConstructorProperties;

public class LookupReference {

    private final LookupPath lookupPath;
    private final ValueReference valueReference;

	/**
	 * A null current nesting level counts as not nested.
	 */
	public boolean hasNestedLookupPath() {
		return getLookupPath().getCurrentNestingLevel() != null;
	}

    public LookupPath getLookupPath() {
        return lookupPath;
    }

    public ValueReference getValueReference() {
        return valueReference;
    }

    @ConstructorProperties({"lookupPath", "valueReference"})
    public LookupReference(LookupPath lookupPath, ValueReference valueReference) {
        this.lookupPath = lookupPath;
        this.valueReference = valueReference;
    }
}
