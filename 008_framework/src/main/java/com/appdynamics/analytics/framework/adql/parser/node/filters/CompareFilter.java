/*
 * Holds a filter that compares a value reference with a constant using a Comparison. Construction
 * always goes through a visitor on the left side: field and function references are accepted as
 * they are, and binary expressions only with a numeric constant. Other reference kinds are
 * rejected with the error set up by ExpressionOrFieldFilterFactoryVisitor. @Data supplies getters,
 * equals and hashCode, while toString is overridden for readable output.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitorWithContext;
import com.appdynamics.analytics.framework.adql.parser.StringHelper;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.DefaultValueReferenceVisitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

@Data
public class CompareFilter implements Filter {

	public static CompareFilter from(ValueReference leftSide, ConstantReference value, Comparison comparison) {
		// accept dispatches on the left side's concrete type, so the reference kind decides which
		// factory method builds the filter or whether it fails.
		return leftSide.accept(new CompareFilterFactoryVisitor(), new CompareFilterContext(value, comparison));
	}

	@Override
	public String toString() {
		// Renders as, for example, "<left friendly string> >= <value friendly string>" using the
		// operator's symbol.
		return String.format("%s %s %s", this.leftSide.toFriendlyString(), comparison.getStringValue() ,value.toFriendlyString());
	}

	@Override
	public <T> T accept(FilterVisitor<? extends T> visitor) {
		return visitor.visit(this);
	}
	@Override
	public <T, Context> T accept(FilterVisitorWithContext<T, Context> visitor, Context context) {
		return visitor.visit(this, context);
	}

	public CompareFilter withValueReference(ValueReference newInputReference) {
		// Going through from instead of the constructor runs the new reference through the same
		// type and numeric checks.
		return from(newInputReference, value, comparison);
	}

	public boolean hasWildcard() {
		// The filter itself is the visitor context, giving access to its comparison and value.
		return leftSide.accept(new WildcardCheckingVisitor(), this);
	}

	private CompareFilter(ValueReference leftSide, ConstantReference value, Comparison comparison) {
		this.leftSide   = leftSide;
		this.value      = value;
		this.comparison = comparison;
	}

	private final ValueReference   leftSide;
	private final ConstantReference value;
	private final Comparison       comparison;

	@Getter
	@AllArgsConstructor
	private static class CompareFilterContext {
		private ConstantReference value;
		private Comparison comparison;
	}


	private static class CompareFilterFactoryVisitor extends ExpressionOrFieldFilterFactoryVisitor<CompareFilter, CompareFilterContext> {
		/**
		 * The name fills the error text: "Compare filter should only have field or expression
		 * reference on the left".
		 */
		private CompareFilterFactoryVisitor() { super("Compare"); }

		@Override
		public CompareFilter visitFunctionReference(FunctionReference functionReference, CompareFilterContext compareFilterContext) { return getNewCompareFilter(functionReference, compareFilterContext); }
		@Override
		public CompareFilter visitFieldReference(FieldReference fieldReference, CompareFilterContext context) { return getNewCompareFilter(fieldReference, context); }
		@Override
		public CompareFilter visitExpressionReference(BinaryExpressionReference binaryExpressionReference, CompareFilterContext context) {
			ensureNumericValueForExpressionFilter(context.getValue());
			return getNewCompareFilter(binaryExpressionReference, context);
		}

		private static CompareFilter getNewCompareFilter(ValueReference valueReference, CompareFilterContext compareFilterContext) {
			return new CompareFilter(valueReference, compareFilterContext.getValue(), compareFilterContext.getComparison());
		}
	}

	private static class WildcardCheckingVisitor extends DefaultValueReferenceVisitor<Boolean, CompareFilter> {
		@Override
		protected Boolean defaultValue(CompareFilter filter) { return false; }

		@Override
		public Boolean visitFieldReference(FieldReference fieldReference, CompareFilter filter) {
			// && binds tighter than ||, so this returns false unless the comparison is EQ or NEQ
			// and the value is a string, which also makes the cast below hold.
			if (filter.getComparison() != Comparison.EQ && filter.getComparison() != Comparison.NEQ ||
					!filter.getValue().isString()) {
				return false;
			}

			return StringHelper.hasWildcard((String) filter.getValue().getValue());
		}
	}
}
