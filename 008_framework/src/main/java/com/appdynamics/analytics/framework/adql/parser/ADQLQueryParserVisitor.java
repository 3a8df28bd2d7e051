/*
 * Turns an ANTLR parse tree of an ADQL query into the framework's node model and collects the
 * result in a ParsedQuery builder. visitQuery drives the walk in a fixed order: relation, select
 * items, where filter, since/until range, sort items, limits and having filter. Select items are
 * visited first, and they register their aliases in a shared alias map, so names in the later
 * clauses resolve through those aliases. Arithmetic nodes go to a companion math visitor that
 * calls back into this one, and constant-only subexpressions are folded into single constants.
 * Every error surfaces as an ADQLParsingException that carries the in-line character position
 * where the offending rule starts.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.OrderByInfo;
import com.appdynamics.analytics.framework.adql.ADQLInvalidArgumentException;
import com.appdynamics.analytics.framework.adql.math.ExceptionThrowingValueSupplier;
import com.appdynamics.analytics.framework.adql.math.MathExpressionEvaluator;
import com.appdynamics.analytics.framework.adql.math.MathExpressionEvaluatorFactory;
import com.appdynamics.analytics.framework.adql.parser.arithmetic.ConstantReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunctionFactory;
import com.appdynamics.analytics.framework.adql.parser.generated.ADQLBaseVisitor;
import com.appdynamics.analytics.framework.adql.parser.generated.ADQLParser;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantNodes;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.Identifier;
import com.appdynamics.analytics.framework.adql.parser.node.Node;
import com.appdynamics.analytics.framework.adql.parser.node.Nodes;
import com.appdynamics.analytics.framework.adql.parser.node.OrderBy;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.parser.node.QueryInputContext;
import com.appdynamics.analytics.framework.adql.parser.node.QueryTimeLimit;
import com.appdynamics.analytics.framework.adql.parser.node.Selects;
import com.appdynamics.analytics.framework.adql.parser.node.TimeValue;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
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
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.MathExpressionValidator;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ConstantOnlySchema;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Each visit returns a Node subtype, and callers cast or instanceof-check that result for the
 * shape they expect. Filters, constants, qualified names, value references and aggregates such as
 * Nodes, Selects and ConstantNodes are the shapes used. Instances must come from the static
 * factory so that the math visitor is wired in before any arithmetic is visited.
 */
public class ADQLQueryParserVisitor extends ADQLBaseVisitor<Node> {
    /**
     * Built from the fuzzy event type resolver; visitQuery uses it to normalise the relation name
     * into the event type.
     */
    private final ADQLParsingHelper parsingHelper;
    /**
     * Not final because the math visitor needs a reference to this instance, so it can only be
     * created after construction and then set once by the factory.
     */
    private ADQLMathExpressionParserVisitor mathExpressionParserVisitor;
    // used to keep track of aliases in query
    private final Map<QualifiedName, ValueReference> fieldAliases;

    /**
     * Private so that callers cannot get an instance whose math visitor is still null.
     */
    private ADQLQueryParserVisitor(final FuzzyEventTypeResolver fuzzyEventTypeResolver) {
        this.parsingHelper = new ADQLParsingHelper(fuzzyEventTypeResolver);
        this.fieldAliases = new HashMap<>();
    }

    /**
     * Two-step wiring: the math visitor is built around the new query visitor, then handed back to
     * it. Each visitor can then delegate to the other, with the math visitor handling arithmetic
     * and this one handling operands such as names and literals.
     */
    public static ADQLQueryParserVisitor createADQLQueryParserVisitor(final FuzzyEventTypeResolver fuzzyEventTypeResolver) {
        final ADQLQueryParserVisitor adqlQueryParserVisitor = new ADQLQueryParserVisitor(fuzzyEventTypeResolver);
        final ADQLMathExpressionParserVisitor expressionVisitor = new ADQLMathExpressionParserVisitor(adqlQueryParserVisitor);
        adqlQueryParserVisitor.setMathExpressionParserVisitor(expressionVisitor);
        return adqlQueryParserVisitor;
    }

    @Override
    public Node visitDecimalLiteral(final ADQLParser.DecimalLiteralContext ctx) {
        // Only the positive decimal token is read here.
        final String doubleLiteral = ctx.POSITIVE_DECIMAL_VALUE().getText();
        try {
            // A literal that cannot be parsed raises ADQLParsingException from the helper; the
            // catch stamps it with the start position of this literal.
            return ConstantReference.of(ADQLParsingHelper.parseDoubleLiteral(doubleLiteral));
        } catch (final ADQLParsingException e) {
            throw rethrowParsingExceptionWithCharPosition(e, ctx);
        }
    }

    @Override
    public Node visitDigitIdentifier(final ADQLParser.DigitIdentifierContext ctx) {
        // Digit-led identifiers keep their raw text unchanged, with no unescaping.
        return new Identifier(ctx.getText());
    }

    @Override
    public Node visitValueExpressionDefault(final ADQLParser.ValueExpressionDefaultContext ctx) {
        // visitChildren returns the result of the last child, so for this single-child wrapper it
        // passes the inner node through unchanged.
        return this.visitChildren(ctx);
    }

    @Override
    public Node visitBackQuotedIdentifier(final ADQLParser.BackQuotedIdentifierContext ctx) {
        // Treated as an identifier even though it's an quoted string
        final String value = ctx.getText();
        // Strips the first and last characters, which are the back quotes, before unescaping, so a
        // back-quoted name containing a space yields an Identifier holding that name with the
        // space and without the quotes.
        final String unescapedString = StringHelper.unescapeBackQuotedString(value.substring(1, value.length() - 1));
        return new Identifier(unescapedString);
    }

    @Override
    public Node visitSortItems(final ADQLParser.SortItemsContext ctx) {
        // Preserves the written order of the sort items, which the builder receives in the same
        // sequence in visitQuery.
        final List<OrderBy> orderByList = new ArrayList<>();

        for (ADQLParser.SortItemContext sortItemContext : ctx.sortItem()) {
            // Each child visit returns an OrderBy built by visitSortItem.
            final OrderBy orderBy = (OrderBy) this.visit(sortItemContext);
            orderByList.add(orderBy);
        }
        return new Nodes<>(orderByList);
    }

    @Override
    public Node visitSortItem(final ADQLParser.SortItemContext ctx) {
        // The flag is true unless a DESC token is present, so a sort item without any direction
        // keyword gets true.
        final OrderByInfo orderByInfo = new OrderByInfo(ctx.DESC() == null);

        QualifiedName qualifiedName = (QualifiedName) this.visit(ctx.qualifiedName());
        // Resolves through the alias map, so ORDER BY can name a select label. For example, after
        // "count(*) AS c" in the select list, "ORDER BY c" sorts on the count function reference,
        // not on a field named c. An unknown name is registered as a plain field reference under
        // its own name.
        ValueReference valueReference = updateAndGetValueReference(qualifiedName);
        return new OrderBy(valueReference, orderByInfo, qualifiedName);
    }

    @Override
    public Node visitBetweenRange(final ADQLParser.BetweenRangeContext ctx) {
        // The child is a between or inclusive/exclusive range alternative, and either one yields a
        // RangeFilter.
        Filter filter = (Filter) this.visit(ctx.betweenExpression());
        if (ctx.NOT() != null) {
            // NOT wraps the finished range filter instead of inverting its bounds.
            filter = NotFilter.from(filter);
        }
        return filter;
    }

    @Override
    public Node visitBetween(final ADQLParser.BetweenContext ctx) {
        // Both bounds must reduce to constants; an expression such as 1 + 2 is folded into a
        // single constant, and a field reference is rejected.
        final ConstantReference lower = getValueFromExpressionOrValue(ctx.lower);
        final ConstantReference upper = getValueFromExpressionOrValue(ctx.upper);
        // Plain BETWEEN includes both ends.
        return makeRangeFilter(ctx, ctx.value, lower, upper, true, true);
    }

    @Override
    public Node visitBetweenInclusiveExclusive(final ADQLParser.BetweenInclusiveExclusiveContext ctx) {
        final ConstantReference lower = getValueFromExpressionOrValue(ctx.lower);
        final ConstantReference upper = getValueFromExpressionOrValue(ctx.upper);

        // Each end is inclusive only when its square-brace token is present; any other delimiter
        // makes that end exclusive.
        final boolean lowerInclusive = ctx.OPEN_SQUARE_BRACE() != null;
        final boolean upperInclusive = ctx.CLOSE_SQUARE_BRACE() != null;
        return makeRangeFilter(ctx, ctx.value, lower, upper, lowerInclusive, upperInclusive);
    }

    /**
     * Shared by both BETWEEN forms. The bounds are already evaluated, and the tested value is
     * visited here, after them.
     */
    private Node makeRangeFilter(final ParserRuleContext parentContext, final ParserRuleContext valueContext,
                                 final ConstantReference lower, final ConstantReference upper,
                                 final boolean lowerInclusive, final boolean upperInclusive) {
        // The tested value may be a bare name or any value reference, such as a function or an
        // arithmetic expression.
        final Node node = this.visit(valueContext);
        final ValueReference valueReference = getValueReferenceFromIdentifierIfIdentifier(node, parentContext);
        try {
            // Errors from RangeFilter validation are reported at the start of the whole range
            // expression, not at the value.
            return RangeFilter.from(valueReference, lower, upper, lowerInclusive, upperInclusive);
        } catch (ADQLParsingException e) {
            throw rethrowParsingExceptionWithCharPosition(e, parentContext);
        }
    }

    /**
     * Normalises an operand into a ValueReference. Qualified names go through alias resolution and
     * are registered on first use; value references pass through; any other node type, including a
     * filter, fails at the given context.
     */
    private ValueReference getValueReferenceFromIdentifierIfIdentifier(Node node, ParserRuleContext ctx) {
        if (node instanceof QualifiedName) {
            return resolveFieldFromQualifiedName(node, ctx);
        } else if (node instanceof ValueReference) {
            return ((ValueReference) node);
        } else {
            throw throwParsingExceptionWithCharPosition("Expected qualified name or value", ctx);
        }
    }

    @Override
    public Node visitLogicalBinary(final ADQLParser.LogicalBinaryContext ctx) {
        // Both sides are visited before either is checked, so an error inside the right side can
        // surface before a type error on the left.
        Node leftNode = this.visit(ctx.left);
        Node rightNode = this.visit(ctx.right);

        String notFilterError = "Expected filter on %s of binary operator";
        if (!(leftNode instanceof Filter)) {
            // The helper throws itself, so execution never reaches the cast below when a side is
            // not a Filter.
            throwParsingExceptionWithCharPosition(String.format(notFilterError, "left"), ctx.left);
        }
        if (!(rightNode instanceof Filter)) {
            throwParsingExceptionWithCharPosition(String.format(notFilterError, "right"), ctx.right);
        }
        Filter left = (Filter) leftNode;
        Filter right = (Filter) rightNode;

        final Filter filter;
        // The operator token type selects AndFilter or OrFilter; any other token type is rejected
        // with the full expression text.
        if (ctx.operator.getType() == 12) {
            filter = AndFilter.from(left, right);
        } else if (ctx.operator.getType() == 11) {
            filter = OrFilter.from(left, right);
        } else {
            throw throwParsingExceptionWithCharPosition(String.format("Unknown binary operator: %s", ctx.getText()), ctx);
        }

        return filter;
    }

    @Override
    public Node visitLogicalNot(final ADQLParser.LogicalNotContext ctx) {
        // visitChildren yields the last child's result, which here is the operand after the NOT
        // keyword.
        Node filterNode = this.visitChildren(ctx);
        if (!(filterNode instanceof Filter)) {
            throwParsingExceptionWithCharPosition("Expected filter after NOT", ctx);
        }
        return NotFilter.from((Filter) filterNode);
    }

    @Override
    public Node visitNamedValueExpression(final ADQLParser.NamedValueExpressionContext ctx) {
        // The expression can be a bare name, a literal, a function or arithmetic, and each is
        // normalised to a ValueReference below.
        Node node = this.visit(ctx.expression());

        final ValueReference valueReference;
        if (node instanceof QualifiedName) {
            // field by default should be named as itself
            valueReference = resolveFieldFromQualifiedName(node, ctx.expression());
        } else if (node instanceof ValueReference) {
            valueReference = (ValueReference) node;
        } else {
            // A filter used directly as a select item ends up here.
            throw throwParsingExceptionWithCharPosition("Expected constant, qualified name, function, or expression", ctx);
        }

        if (ctx.label() != null) {
            // The label may be written as an identifier or as a quoted string constant.
            final String labelValue = getIdentifierOrString(ctx.label());

            try {
                // Alias registration can fail on a duplicate label, and that failure is reported
                // at the start of this select item.
                handleAliasing(valueReference, labelValue);
            } catch (final ADQLParsingException parsingException) {
                throw rethrowParsingExceptionWithCharPosition(parsingException, ctx);
            }
            // The returned reference carries the label for output, while the alias map lets later
            // clauses refer back to it.
            return LabeledReference.from(labelValue, valueReference);
        } else { // Default field rename: field_name
            return LabeledReference.defaultLabel(valueReference);
        }
    }

    /**
     * Records the label in the alias map, and decides whether an existing entry under that name
     * may be overwritten or must raise an error.
     */
    private void handleAliasing(final ValueReference valueReference, final String labelValue) {
        final QualifiedName labelValueAsQualifiedName = QualifiedName.singleName(labelValue);

        if (valueReference instanceof FunctionReference) {
            final QueryFunction function = ((FunctionReference) valueReference).getQueryFunction();

            // An aggregation whose own argument is the field named like the label may reuse that
            // name. "count(field1) as field1" therefore overwrites the entry, while "SELECT a,
            // count(b) AS a" fails because a was already registered by the first item and count(b)
            // is not over a.
            if (function.isAggregationFunction() &&
                    function.asAggregationFunction().isOnValueReference(FieldReference.named(labelValue))) {
                // Update field name for aggregations as valueReference is not of FieldReference type
                // e.g. count(field1) as field1
                updateFieldAlias(labelValueAsQualifiedName, valueReference);
            } else {
                addFieldAlias(labelValueAsQualifiedName, valueReference);
            }
        } else {
            // For non-function references the default label is compared with the label, ignoring
            // case, so "myfeature AS MyFeature" overwrites instead of failing.
            final String fieldName = valueReference.getDefaultLabel();

            if (labelValue.equalsIgnoreCase(fieldName)) {
                // Update field name if same as valueReference name instead of raise an exception
                // e.g. myfeature as myfeature
                updateFieldAlias(labelValueAsQualifiedName, valueReference);
            } else {
                addFieldAlias(labelValueAsQualifiedName, valueReference);
            }
        }
    }

    /**
     * Resolves a label or similar name to plain text.
     */
    private String getIdentifierOrString(final ParserRuleContext ctx) {
        final Node labelNode = this.visit(ctx);
        if (labelNode instanceof ConstantReference) {
            // Quoted labels arrive as string constants.
            return ((ConstantReference) labelNode).asString();
        } else if (labelNode instanceof Identifier) {
            return ((Identifier) labelNode).getIdentifier();
        } else {
            throw throwParsingExceptionWithCharPosition("Expected string constant or identifier", ctx);
        }
    }

    @Override
    public Node visitLike(final ADQLParser.LikeContext ctx) {
        // Errors for the tested value are reported at the parent context, the enclosing predicate.
        final ValueReference valueReference = getValueReferenceFromIdentifierIfIdentifier(this.visit(ctx.value),
                ctx.getParent());

        // The pattern child is expected to visit to a string constant.
        final ConstantReference value = (ConstantReference) this.visit(ctx.pattern);

        final Filter filter;
        try {
            final String pattern = (String) value.getValue();
            // LikeFilter validation errors are positioned at the start of the LIKE expression.
            filter = LikeFilter.from(valueReference, pattern);
        } catch (final ADQLParsingException e) {
            throw rethrowParsingExceptionWithCharPosition(e, ctx);
        }

        if (ctx.NOT() != null) {
            // NOT LIKE is modelled as a NotFilter around the positive filter, not as a separate
            // filter type.
            return NotFilter.from(filter);
        }
        return filter;
    }

    @Override
    public Node visitRegexp(final ADQLParser.RegexpContext ctx) {
        final ValueReference valueReference = getValueReferenceFromIdentifierIfIdentifier(this.visit(ctx.value),
                ctx.getParent());
        final ConstantReference value = (ConstantReference) this.visit(ctx.pattern);

        final Filter filter;
        try {
            final String regexp = (String) value.getValue();
            // The regular expression is validated when the filter is built, so an invalid pattern
            // fails during parsing, reported at this expression.
            filter = RegExpFilter.validatedRegExpFilter(valueReference, regexp);
        } catch (final ADQLParsingException e) {
            throw rethrowParsingExceptionWithCharPosition(e, ctx);
        }

        if (ctx.NOT() != null) {
            return NotFilter.from(filter);
        }
        return filter;
    }

    @Override
    public Node visitExists(final ADQLParser.ExistsContext ctx) {
        // Only the subject is checked; EXISTS takes no constant operand.
        final ValueReference valueReference = getValueReferenceFromIdentifierIfIdentifier(this.visit(ctx.value),
                ctx.getParent());
        // The flag is notExists: true for NOT EXISTS and false for EXISTS.
        return ExistsFilter.from(valueReference, ctx.NOT() != null);
    }

    @Override
    public Node visitRelationDefault(final ADQLParser.RelationDefaultContext ctx) {
        // Passes through the last child's result, as the other default wrappers do.
        return this.visitChildren(ctx);
    }

    @Override
    public Node visitComparison(final ADQLParser.ComparisonContext ctx) {
        // The operator is read from the first child of the comparison operator rule and mapped to
        // a Comparison; an unknown token type fails at this comparison.
        Comparison compare = comparisonFromContext(ctx);
        // The right side is visited before the left value.
        Node node = this.visit(ctx.right);
        final ConstantReference value;

        if (node instanceof ConstantReference) {
            value = (ConstantReference) node;
        } else if (node instanceof QualifiedName) {
            // A bare name on the right is taken as a string literal, not as a field, so a bare
            // word on the right compares the left value with that word's text.
            value = ConstantReference.of(((QualifiedName) node).getNameAsString());
        } else if (node instanceof BinaryExpressionReference) {
            // Arithmetic on the right must fold to a constant; a variable expression there is
            // rejected.
            value = evaluateConstantExpression(ctx, (ValueReference) node);
        } else {
            // Includes the node's string form in the message, for example a function call on the
            // right side.
            throw throwParsingExceptionWithCharPosition(String.format("Invalid comparison value [%s]", node), ctx);
        }

        // The left side goes through alias resolution, so a select label can be compared directly.
        final ValueReference valueReference = getValueReferenceFromIdentifierIfIdentifier(this.visit(ctx.value),
                ctx.getParent());
        try {
            return CompareFilter.from(valueReference, value, compare);
        } catch (ADQLParsingException e) {
            throw rethrowParsingExceptionWithCharPosition(e, ctx);
        }
    }

    @Override
    public Node visitInList(final ADQLParser.InListContext ctx) {
        Node node = this.visit(ctx.value);
        // Errors about the tested value are reported at the start of the whole IN expression.
        final ValueReference valueReference = getValueReferenceFromIdentifierIfIdentifier(node, ctx);

        // Each list element must fold to a constant, and the values keep their written order.
        List<ConstantReference> values = convertedInListValues(ctx);

        final Filter filter;
        try {
            // ListFilter validation errors are positioned at the start of the IN expression.
            filter = ListFilter.from(valueReference, values);
        } catch (final ADQLParsingException e) {
            throw rethrowParsingExceptionWithCharPosition(e, ctx);
        }
        if (ctx.NOT() != null) {
            return NotFilter.from(filter);
        }
        return filter;
    }

    private List<ConstantReference> convertedInListValues(final ADQLParser.InListContext ctx) {
        // Pre-sized to the element count, because each element yields exactly one constant or the
        // method aborts.
        final List<ConstantReference> values = new ArrayList<>(ctx.valueExpression().size());
        for (ADQLParser.ValueExpressionContext valueExpressionContext : ctx.valueExpression()) {
            values.add(getValueFromExpressionOrValue(valueExpressionContext));
        }
        return values;
    }

    /**
     * Accepts any value reference that folds to a constant; a bare qualified name is not a
     * ValueReference and is rejected with its node text.
     */
    private ConstantReference getValueFromExpressionOrValue(final ParserRuleContext ctx) {
        Node node = this.visit(ctx);
        if (node instanceof ValueReference) {
            return evaluateConstantExpression(ctx, (ValueReference) node);
        }
        throw throwParsingExceptionWithCharPosition(String.format("Expected constant, found [%s]", node), ctx);
    }


    @Override
    public Node visitNullLiteral(final ADQLParser.NullLiteralContext ctx) {
        // NULL becomes a distinct constant, not a Java null, so callers can keep checking node
        // types with instanceof.
        return ConstantReference.forNull();
    }


    @Override
    public Node visitQualifiedName(final ADQLParser.QualifiedNameContext ctx) {
        // Every name part, whether unquoted, back-quoted or digit-led, is visited to an
        // Identifier, and the unescaped texts are kept in order.
        final List<String> nameParts = ctx.identifier().stream().map(namePart -> (Identifier) this.visit(namePart))
                .map(Identifier::getIdentifier).collect(Collectors.toList());
        return QualifiedName.of(nameParts);
    }


    @Override
    public Node visitSingleStatement(final ADQLParser.SingleStatementContext ctx) {
        // The statement wrapper yields what visitQuery returns, the ParsedQuery builder.
        return this.visitChildren(ctx);
    }


    @Override
    public Node visitUnquotedIdentifier(final ADQLParser.UnquotedIdentifierContext ctx) {
        // Unquoted identifiers keep their text exactly as written, including its case.
        return new Identifier(ctx.getText());
    }

    @Override
    public Node visitSelectAllNested(final ADQLParser.SelectAllNestedContext ctx) {
        // The nested path is resolved like any field name, so it is registered in the alias map on
        // first use.
        final Node node = this.visit(ctx.qualifiedName());
        final ValueReference valueReference = resolveFieldFromQualifiedName(node, ctx.qualifiedName());
        return LabeledReference.defaultLabel(valueReference);
    }

    @Override
    public Node visitSelectAll(final ADQLParser.SelectAllContext ctx) {
        // Uses the all-field reference with its default label; visitSelectItems forbids combining
        // this with DISTINCT.
        return LabeledReference.defaultLabel(FieldReference.allField());
    }

    @Override
    public Node visitSingleQuotedString(final ADQLParser.SingleQuotedStringContext ctx) {
        final String value = ctx.SINGLE_QUOTED_STRING().getText();
        // Strips the first and last characters, the surrounding single quotes, before unescaping.
        final String unescapedString = StringHelper.unescapeSingleQuotedString(value.substring(1, value.length() - 1));
        return ConstantReference.of(unescapedString);
    }

    @Override
    public Node visitDoubleQuotedString(final ADQLParser.DoubleQuotedStringContext ctx) {
        final String value = ctx.DOUBLE_QUOTED_STRING().getText();
        // Same stripping as the single-quoted form, with the double-quote unescaping rules.
        final String unescapedString = StringHelper.unescapeDoubleQuotedString(value.substring(1, value.length() - 1));
        return ConstantReference.of(unescapedString);
    }

    @Override
    public Node visitIntegerLiteral(final ADQLParser.IntegerLiteralContext ctx) {
        // Only the positive integer token is read, so the literal itself never has a sign.
        final String value = ctx.POSITIVE_INTEGER_VALUE().getText();
        try {
            // Integer literals become Long constants, which visitLimits and visitQuery rely on
            // when they cast to Long.
            return ConstantReference.of(ADQLParsingHelper.parseLongLiteral(value));
        } catch (final ADQLParsingException e) {
            throw rethrowParsingExceptionWithCharPosition(e, ctx);
        }
    }


    @Override
    public Node visitBooleanValue(final ADQLParser.BooleanValueContext ctx) {
        // The first child's token type decides the value: one token type gives true, another gives
        // false, and any other type fails.
        switch (((TerminalNode) ctx.getChild(0)).getSymbol().getType()) {
            case 21:
                return ConstantReference.forTrue();
            case 22:
                return ConstantReference.forFalse();
            default:
                throw throwParsingExceptionWithCharPosition(String.format("Unknown boolean value [%s].", ctx.getText()), ctx);
        }
    }

    /**
     * Validates each LIMIT value and returns them in written order for visitQuery to add to the
     * builder.
     */
    @Override
    public Node visitLimits(final ADQLParser.LimitsContext ctx) {
        final List<ConstantReference> limits = new ArrayList<>();

        for (final ADQLParser.LimitContext limitContext : ctx.limit()) {
            Node limitNode = this.visit(limitContext);
            // Arithmetic or names produce non-constant nodes and are rejected at this limit.
            if (!(limitNode instanceof ConstantReference)) {
                throw throwParsingExceptionWithCharPosition("Only integer values are supported in LIMIT construct.", limitContext);
            } else {
                ConstantReference value = (ConstantReference) limitNode;
                long limitValue = (Long) value.getValue();
                // Zero is rejected together with negative values, so every accepted limit is at
                // least 1.
                if (limitValue <= 0) {
                    throw throwParsingExceptionWithCharPosition("Limit can't be non-positive integer.", limitContext);
                }
            }
            limits.add((ConstantReference) limitNode);
        }

        return new ConstantNodes(limits);
    }

    /**
     * Reduces an argument to a single constant. A constant passes through unchanged. A
     * constant-only expression, such as 2 * 3, is evaluated against a schema of constants only,
     * and the value supplier throws on any field lookup, so the result is one constant with the
     * evaluator's output type. An expression that refers to a field is rejected.
     */
    ConstantReference evaluateConstantExpression(final ParserRuleContext ctx, final ValueReference argument) {
        if (argument instanceof ConstantReference) {
            return (ConstantReference) argument;
        } else if (ConstantReferenceVisitor.isConstant(argument)) {
            final MathExpressionEvaluator evaluator = MathExpressionEvaluatorFactory.from(argument, ConstantOnlySchema.instance());
            final Optional<Number> optional = evaluator.getValue(ExceptionThrowingValueSupplier.getInstance());
            // An empty result means the evaluator produced no number, and that is reported at the
            // given context.
            if (optional.isPresent()) {
                return ConstantReference.of(optional.get(), evaluator.getOutputFieldType());
            } else {
                throw throwParsingExceptionWithCharPosition("Could not parse number", ctx);
            }
        } else {
            throw throwParsingExceptionWithCharPosition("Expected constant, found variable expression", ctx);
        }
    }

    @Override
    public Node visitPairArgument(final ADQLParser.PairArgumentContext ctx) {
        // Both halves of a pair must fold to constants, and they are combined into a single pair
        // constant.
        final ConstantReference left = getValueFromExpressionOrValue(ctx.primaryExpression(0));
        final ConstantReference right = getValueFromExpressionOrValue(ctx.primaryExpression(1));
        return ConstantReference.forPair(left, right);
    }


    @Override
    public Node visitQuery(final ADQLParser.QueryContext ctx) {
        // The builder itself is returned as the Node, without calling build here.
        final ParsedQuery.Builder parsedQueryBuilder = ParsedQuery.Builder.newBuilder();

        // The relation name is joined from its parts and then normalised through the fuzzy event
        // type resolver.
        final QualifiedName qualifiedName = (QualifiedName) this.visit(ctx.relation());
        final String relation = qualifiedName.getNameAsString();
        parsedQueryBuilder.setEventType(parsingHelper.normalizeEventType(relation));

        // Select items must be visited before the where, sort and having clauses, because that
        // visit registers the aliases those clauses resolve.
        final Selects selects = (Selects) this.visit(ctx.selectItems());
        parsedQueryBuilder.setDistinct(selects.isDistinct());
        parsedQueryBuilder.addAllFields(selects.getLabeledReferences());

        if (ctx.booleanExpression() != null) {
            try {
                // The where clause must produce a Filter; any other node makes the cast fail, and
                // that is reported as an incomplete clause at the where expression.
                Filter filter = (Filter) this.visit(ctx.where);
                parsedQueryBuilder.setFilter(filter);
            } catch (ClassCastException e) {
                throw throwParsingExceptionWithCharPosition("Incomplete where clause", ctx.where);
            }
        }

        if (ctx.sinceStatement() != null) {
            // The time range is optional, and when present it is built by visitSinceStatement.
            parsedQueryBuilder.setQueryTimeLimit((QueryTimeLimit) this.visit(ctx.sinceStatement()));
        }

        if (ctx.sortItems() != null) {
            // Order is preserved, so the first sort item written is the first one added.
            Nodes<OrderBy> orderBys = ((Nodes<OrderBy>) this.visit(ctx.sortItems()));
            for (OrderBy orderBy : orderBys.getNodes()) {
                parsedQueryBuilder.addOrderBy(orderBy);
            }
        }

        if (ctx.limits() != null) {
            final ConstantNodes limits = (ConstantNodes) this.visit(ctx.limits());
            for (final ConstantReference limit : limits.getNodes()) {
                // Each limit is already validated as a positive Long and is passed on as an int.
                parsedQueryBuilder.addLimit(((Long) limit.getValue()).intValue());
            }
        }

        if (ctx.havingClause() != null) {
            try {
                // Like the where clause, any non-filter result is turned into an incomplete-clause
                // error at the having clause.
                Filter filter = (Filter) this.visit(ctx.havingClause());
                parsedQueryBuilder.setHaving(filter);
            } catch (ClassCastException e) {
                throw throwParsingExceptionWithCharPosition("Incomplete having clause", ctx.havingClause());
            }
        }

        return parsedQueryBuilder;
    }

    @Override
    public Node visitSelectItems(final ADQLParser.SelectItemsContext ctx) {
        // DISTINCT applies only when a set quantifier exists and contains the DISTINCT token.
        final boolean distinct = ctx.setQuantifier() != null && ctx.setQuantifier().DISTINCT() != null;

        // Checks the direct child contexts for any select-all alternative before visiting the
        // items.
        if (distinct && !ctx.getRuleContexts(ADQLParser.SelectAllContext.class).isEmpty()) {
            throw throwParsingExceptionWithCharPosition("Can't select distinct all fields.", ctx);
        }

        final ArrayList<LabeledReference> labeledReferences = new ArrayList<>();

        for (final ADQLParser.SelectItemContext selectItemContext : ctx.selectItem()) {
            final Node selectItem = this.visit(selectItemContext);
            // Every item visitor for named values and select-all returns a LabeledReference; any
            // other result fails at that item.
            if (selectItem instanceof LabeledReference) {
                labeledReferences.add((LabeledReference) selectItem);
            } else {
                throw throwParsingExceptionWithCharPosition("Unexpected select item.", selectItemContext);
            }
        }

        return new Selects(labeledReferences, distinct);
    }


    @Override
    public Node visitSinceStatement(final ADQLParser.SinceStatementContext ctx) {
        final QueryTimeLimit.QueryTimeLimitBuilder builder = QueryTimeLimit.newBuilder();
        // Records the input context of the whole clause on the time limit.
        builder.setContext(QueryInputContext.from(ctx));

        // The since value is required; until and compare-with are set only when they appear in the
        // clause.
        builder.setSinceTimeValue((TimeValue) this.visit(ctx.sinceValue));

        if (ctx.untilValue != null) {
            builder.setUntilTimeValue((TimeValue) this.visit(ctx.untilValue));
        }

        if (ctx.compareWithValue != null) {
            builder.setCompareWithTimeValue((TimeValue) this.visit(ctx.compareWithValue));
        }

        return builder.build();
    }

    @Override
    public Node visitTimeValue(final ADQLParser.TimeValueContext ctx) {
        // The number comes from the integer literal visitor, so it is a non-negative Long.
        final long value = ((ConstantReference) this.visit(ctx.integerValue())).numericValue().longValue();
        final TimeValue.TimeValueUnit unit = parseTimeUnit(ctx);
        return new TimeValue(unit, value);
    }

    private TimeValue.TimeValueUnit parseTimeUnit(final ADQLParser.TimeValueContext ctx) {
        // With no unit identifier the number is taken as an epoch value.
        if (ctx.IDENTIFIER() == null) {
            return TimeValue.TimeValueUnit.EPOCH;
        } else {
            final String timeUnitString = ctx.IDENTIFIER().getText();
            // The unit text is looked up through TimeValueUnit.getUnit; an unknown unit fails at
            // this time value.
            Optional<TimeValue.TimeValueUnit> timeValueUnit = TimeValue.TimeValueUnit.getUnit(timeUnitString);
            if (timeValueUnit.isPresent()) {
                return timeValueUnit.get();
            } else {
                throw throwParsingExceptionWithCharPosition(String.format("Unrecognized time unit [%s]", timeUnitString), ctx);
            }
        }
    }

    @Override
    public Node visitUnaryExpression(final ADQLParser.UnaryExpressionContext ctx) {
        try {
            // Handled entirely by the math visitor; only its parsing errors get this node's start
            // position.
            return this.mathExpressionParserVisitor.visitUnaryExpression(ctx);
        } catch (ADQLParsingException adqlParsingException) {
            throw rethrowParsingExceptionWithCharPosition(adqlParsingException, ctx);
        }
    }

    @Override
    public Node visitBinaryExpression(final ADQLParser.BinaryExpressionContext ctx) {
        final ValueReference valueReference;
        try {
            // The math visitor builds the expression tree and calls back into this visitor for its
            // operands.
            valueReference = this.mathExpressionParserVisitor.visitBinaryExpression(ctx);
        } catch (ADQLParsingException adqlParsingException) {
            throw rethrowParsingExceptionWithCharPosition(adqlParsingException, ctx);
        }
        final QueryInputContext queryInputContext = QueryInputContext.from(ctx);

        // Validate the math expression against the raw input text
        MathExpressionValidator.validate(valueReference, queryInputContext.getRawInputText());

        // Attaches the input context to the result, so later errors can refer to the expression's
        // original text.
        return valueReference.withQueryInputContext(queryInputContext);
    }

    @Override
    public Node visitParenthesizedExpression(final ADQLParser.ParenthesizedExpressionContext ctx) {
        // Parentheses add no node of their own; grouping only shapes the tree.
        return this.visit(ctx.expression());
    }


    /**
     * Public so that companion visitors can resolve field names through the same alias map.
     */
    public ValueReference resolveFieldFromQualifiedName(final Node node, final ParserRuleContext errorCtx) {
        if (!(node instanceof QualifiedName)) {
            throw throwParsingExceptionWithCharPosition("Expected qualified name", errorCtx);
        }
        return updateAndGetValueReference((QualifiedName) node);
    }

    /**
     * First use of an unknown name registers a plain field reference under that name. This is why
     * a later alias with the same name fails, unless handleAliasing allows it to overwrite.
     */
    private ValueReference updateAndGetValueReference(final QualifiedName fieldName) {
        if (!fieldAliases.containsKey(fieldName)) {
            // Alias was not a defined - use qualified name by default
            updateFieldAlias(fieldName, FieldReference.named(fieldName));
        }

        // Returns whatever the map now holds, so an aliased name yields the labeled expression
        // instead of a field.
        return fieldAliases.get(fieldName);
    }

    @Override
    public Node visitFunction(final ADQLParser.FunctionContext ctx) {
        // Lower-casing makes function names case-insensitive, so COUNT and count reach the same
        // factory entry.
        final String applyFunction = ctx.functionName().getText().toLowerCase();
        final FunctionArguments arguments = parseArguments(ctx);
        try {
            // terms is rejected by name before the factory is consulted.
            if (applyFunction.equals("terms")) {
                throw new ADQLParsingException(String.format("Unsupported function [%s]", applyFunction));
            } else {
                return new FunctionReference(QueryFunctionFactory.make(applyFunction, arguments));
            }
        } catch (final ADQLInvalidArgumentException e) {
            // Invalid-argument errors are turned into parsing errors at the function's start;
            // parsing errors keep their message and only get this position.
            throw throwParsingExceptionWithCharPosition(e.getMessage(), ctx);
        } catch (final ADQLParsingException e) {
            throw rethrowParsingExceptionWithCharPosition(e, ctx);
        }
    }

    /**
     * Splits arguments into positional value references and keyword constants. All positional
     * arguments must come before the first keyword argument.
     */
    private FunctionArguments parseArguments(final ADQLParser.FunctionContext ctx) {
        if (ctx.ASTERISK() != null) {
            // A star argument becomes a single positional all-field reference, and no other
            // arguments are read.
            return FunctionArguments.positionalOnly(ImmutableList.of(FieldReference.allField()));
        }

        final Map<String, ConstantReference> keywordArguments = new HashMap<>();
        final List<ValueReference> positionalArguments = new ArrayList<>();

        for (final ADQLParser.SingleArgumentContext singleArgumentContext : ctx.singleArgument()) {
            final Node visit = this.visit(singleArgumentContext);
            if (visit instanceof KeywordArgument) {
                KeywordArgument keywordArgument = (KeywordArgument) visit;
                // Keys are compared exactly, so the same key given twice fails at the function's
                // start.
                if (keywordArguments.containsKey(keywordArgument.getKey())) {
                    throw throwParsingExceptionWithCharPosition(
                            String.format("Duplicate keyword argument: %s", keywordArgument.stringValue()), ctx);
                }
                keywordArguments.put(keywordArgument.getKey(), keywordArgument.getValue());
            } else if (visit instanceof ValueReference) {
                // A positional argument after any keyword argument fails.
                if (!keywordArguments.isEmpty()) {
                    throw throwParsingExceptionWithCharPosition("Keyword arguments must come after positional arguments", ctx);
                }
                positionalArguments.add((ValueReference) visit);
            }
        }

        // Positional arguments keep their written order, while keyword arguments are keyed by
        // name.
        return new FunctionArguments(positionalArguments, keywordArguments);
    }


    @Override
    public Node visitSingleArgument(final ADQLParser.SingleArgumentContext ctx) {
        final Optional<KeywordArgument> keywordArgumentOptional;
        try {
            // Tries the keyword form first, with this visitor passed in so the keyword value can
            // be parsed with the same alias map.
            keywordArgumentOptional = ADQLKeywordArgumentParserVisitor.getKeywordArgument(ctx, this);
        } catch (final ADQLParsingException e) {
            throw rethrowParsingExceptionWithCharPosition(e, ctx);
        }

        if (keywordArgumentOptional.isPresent()) {
            return keywordArgumentOptional.get();
        } else {
            final Node argument = this.visit(ctx.expression());
            if (argument instanceof ValueReference) {
                final ValueReference valueReference = (ValueReference) argument;
                // Evaluate constant value subexpression
                if (ConstantReferenceVisitor.isConstant(valueReference)) {
                    return evaluateConstantExpression(ctx, valueReference);
                } else {
                    return valueReference;
                }
            } else if (argument instanceof QualifiedName) {
                // Argument names resolve through aliases, so a function can take a select label as
                // its input.
                return resolveFieldFromQualifiedName(argument, ctx.expression());
            } else if (argument instanceof Filter) {
                // A boolean condition used as an argument is wrapped so that it can travel as a
                // value reference.
                return new FilterReference(QueryInputContext.from(ctx), (Filter) argument);
            } else {
                throw throwParsingExceptionWithCharPosition("Only value or filter arguments are supported here.", ctx);
            }
        }
    }

    private Comparison comparisonFromContext(final ADQLParser.ComparisonContext ctx) {
        // Each of six operator token types maps to one Comparison value, and any other type is
        // rejected with the comparison text.
        switch (((TerminalNode) ctx.comparisonOperator().getChild(0)).getSymbol().getType()) {
            case 43:
                return Comparison.EQ;
            case 44:
                return Comparison.NEQ;
            case 45:
                return Comparison.LT;
            case 46:
                return Comparison.LTE;
            case 47:
                return Comparison.GT;
            case 48:
                return Comparison.GTE;
            default:
                throw throwParsingExceptionWithCharPosition(String.format("Unknown comparison operation [%s]", ctx.getText()), ctx);
        }
    }

    /**
     * Unlike updateFieldAlias, this refuses to replace an existing entry. It throws without a
     * position, and the caller adds the position.
     */
    private void addFieldAlias(final QualifiedName alias, final ValueReference field) {
        if (fieldAliases.containsKey(alias)) {
            throw new ADQLParsingException(String.format("Alias [%s] already defined", alias));
        }
        updateFieldAlias(alias, field);
    }

    /**
     * Overwrites any earlier entry under the same name without a check.
     */
    private void updateFieldAlias(final QualifiedName alias, final ValueReference field) {
        fieldAliases.put(alias, field);
    }

    /**
     * Declared to return an exception so that callers can write "throw helper(...)" and the
     * compiler sees the path end; the throw inside always fires first. The position is the in-line
     * character offset of the rule's first token.
     */
    private ADQLParsingException throwParsingExceptionWithCharPosition(final String msg, final ParserRuleContext ctx) {
        throw new ADQLParsingException(msg, ctx.getStart().getCharPositionInLine());
    }

    private ADQLParsingException rethrowParsingExceptionWithCharPosition(final ADQLParsingException e,
                                                                         final ParserRuleContext ctx) {
        // Changes the caught exception itself, replacing any position it already carried with this
        // rule's start, then throws it again.
        e.setCharPositionInLine(ctx.getStart().getCharPositionInLine());
        throw e;
    }

    /**
     * Called only by the factory, once, right after construction.
     */
    private void setMathExpressionParserVisitor(final ADQLMathExpressionParserVisitor mathExpressionParserVisitor) {
        this.mathExpressionParserVisitor = mathExpressionParserVisitor;
    }
}
