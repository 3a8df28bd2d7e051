package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionTreeVisitor;

import java.beans.ConstructorProperties;

/**
 * Analysis of value reference to figure out how the agg script for the reference should be
 * routed.
 */
public class ScriptRoutingAnalysis {

	/**
	 * isBinaryExpressionOrConstant - contains a binary expression or a constant
	 */
	private final boolean isBinaryExpressionOrConstant;

	/**
	 * containsTransform - contains a transform function
	 */
	private final boolean containsTransform;

	/**
	 * containsDatetime - contains a datetime field
	 */
	private final boolean containsDatetime;

	/**
	 * Analyze a value reference
	 *
	 * @param valueReference The value reference being analyzed
	 * @param querySchema    The querySchema.
	 * @return The analysis of the given value reference
	 */
	public static ScriptRoutingAnalysis analyzeReference(ValueReference valueReference, QuerySchema querySchema) {
		// The visitor accumulates flags while walking the tree, so a fresh one is created for
		// every analysis.
		ScriptRoutingAnalysisVisitor visitor = new ScriptRoutingAnalysisVisitor(querySchema);
		valueReference.accept(visitor);
		return new ScriptRoutingAnalysis(visitor.isBinaryExpressionOrConstant, visitor.containsTransform,
				visitor.containsDatetime);
	}

	/**
	 * @return True if reference should have its agg script routed to the old script.
	 */
	public boolean routeToOldScript() {
		// This and routeToNewScript never both return true: this one requires no transform and no
		// datetime. Both return false for a bare field, or for a function that is not a transform.
		return this.isBinaryExpressionOrConstant && !this.containsDatetime && !this.containsTransform;
	}

	/**
	 * @return True if reference should have its agg script routed to the new script.
	 */
	public boolean routeToNewScript() {
		// Any transform routes here. Datetime only counts when it sits under a binary expression
		// or beside a constant.
		return this.containsTransform || (this.isBinaryExpressionOrConstant && this.containsDatetime);
	}

	@ConstructorProperties({"isBinaryExpressionOrConstant", "containsTransform", "containsDatetime"})
	public ScriptRoutingAnalysis(boolean isBinaryExpressionOrConstant, boolean containsTransform, boolean containsDatetime) {
		this.isBinaryExpressionOrConstant = isBinaryExpressionOrConstant;
		this.containsTransform = containsTransform;
		this.containsDatetime = containsDatetime;
	}

	private static class ScriptRoutingAnalysisVisitor extends BinaryExpressionTreeVisitor<Void> {
		private final QuerySchema querySchema;
		private boolean isBinaryExpressionOrConstant = false;
		private boolean containsTransform = false;
		private boolean containsDatetime = false;

		private ScriptRoutingAnalysisVisitor(QuerySchema querySchema) {
			this.querySchema = querySchema;
		}

		@Override
		public Void visitFieldReference(FieldReference fieldReference) {
			// Datetime is recorded only for fields that the walk actually reaches.
			if (querySchema.getFieldMetadata(fieldReference).getFieldType().equals(EventFieldType.DATETIME)) {
				containsDatetime = true;
			}
			return null;
		}

		@Override
		public Void visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
			isBinaryExpressionOrConstant = true;
			// The super call walks both operands, so fields and functions nested in the expression
			// still set their flags.
			super.visitExpressionReference(binaryExpressionReference);
			return null;
		}

		@Override
		public Void visitConstantReference(ConstantReference constantReference) {
			isBinaryExpressionOrConstant = true;
			return null;
		}

		@Override
		protected Void defaultValue() {
			return null;
		}

		@Override
		public Void visitFunctionReference(FunctionReference functionReference) {
			// Returns without calling super, so this method does not walk the function's
			// arguments.
			if (functionReference.getQueryFunction().isTransformFunction()) {
				containsTransform = true;
			}
			return null;
		}
	}
}
