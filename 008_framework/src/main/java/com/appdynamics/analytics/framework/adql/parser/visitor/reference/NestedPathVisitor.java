/*
 * Works out the longest nested path string for a value reference against a QuerySchema;
 * QuerySchema.getLongestPath creates one per call. Null means no path applies to that reference.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;

import java.beans.ConstructorProperties;

class NestedPathVisitor extends EmptyContextValueReferenceVisitor<String> {
	/**
	 * The query schema for the specific event schema of the query.
	 */
	private final QuerySchema querySchema;

	@Override
	public String visitFieldReference(FieldReference fieldReference) {
		// A field's path comes from its metadata in the schema, so the field must resolve there.
		return querySchema.getFieldMetadata(fieldReference).getLongestNestedPath();
	}

	@Override
	public String visitFunctionReference(FunctionReference functionReference) {
		// Only aggregation functions have a path, found with the same schema; any other function
		// gives null.
		if (functionReference.getQueryFunction().isAggregationFunction()) {
			return functionReference.getQueryFunction().asAggregationFunction().getLongestNestedPath(querySchema);
		}
		return null;
	}

	@Override
	public String visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
		// An expression that holds a metric aggregation anywhere gets null; any other expression
		// uses its default label as the path.
		if (ValueReferenceUtil.containsMetricAggregation(binaryExpressionReference)) {
			return null;
		}
		return binaryExpressionReference.getDefaultLabel();
	}

	@Override
	public String visitConstantReference(ConstantReference constantReference) {
		return constantReference.getDefaultLabel();
	}

	@Override
	public String visitFilterReference(FilterReference filterReference) {
		// Filters are not valid input here and fail instead of returning null.
		throw new ADQLIllegalStateException("Filters do not have nested paths");
	}

	@ConstructorProperties("querySchema")
	public NestedPathVisitor(QuerySchema querySchema) {
		this.querySchema = querySchema;
	}
}
