/*
 * Provides the shared base for visitors that turn a filter's left-side reference into a filter.
 * Subclasses name their filter type, call ensureNumericValueForExpressionFilter for expression
 * inputs, and inherit exception, which reports an unsupported reference kind.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.ADQLException;
import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ExceptionThrowingValueReferenceVisitor;

/**
 * The type parameter named Filter hides the Filter interface of this package inside this class.
 */
public abstract class ExpressionOrFieldFilterFactoryVisitor<Filter, Context> extends ExceptionThrowingValueReferenceVisitor<Filter, Context> {

	/**
	 * The %s takes filterType, for example "Compare".
	 */
	private static final String BASE_STRING_INVALID_VALUE_REF_TYPE_FOR_FILTER = "%s filter should only have field or expression reference on the left";

	private final String filterType;

	public ExpressionOrFieldFilterFactoryVisitor(String filterType) {
		this.filterType = filterType;
	}

	// filter values paired with a mathematical expression must be numeric
	protected static void ensureNumericValueForExpressionFilter(ConstantReference value) {
		if (!value.isNumeric()) {
			// A non-numeric value raises ADQLParsingException, while a wrong reference kind raises
			// ADQLInvalidArgumentException.
			throw new ADQLParsingException("Filter values must be numeric when paired with a mathematical expression");
		}
	}

	@Override
	protected ADQLException exception(Context context) {
		return new ADQLInvalidArgumentException(String.format(BASE_STRING_INVALID_VALUE_REF_TYPE_FOR_FILTER, filterType));
	}
}
