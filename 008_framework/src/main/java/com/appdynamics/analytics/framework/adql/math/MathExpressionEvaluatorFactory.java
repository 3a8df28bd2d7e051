/*
 * Builds MathExpressionEvaluator trees from parsed value references by visiting them. `from` uses
 * the query-time visitor, which turns field references into FieldEvaluators and constants into
 * ConstantEvaluators, turns binary expressions into BinaryEvaluators by recursing into both sides,
 * and rejects functions and filters. `forMetricExpression` uses a subclass that also accepts
 * function references: it substitutes the given total result count for totalResultCount and
 * resolves other functions to a metric result field under a base lookup path. Both visitors read
 * field types and metadata from the same QuerySchema.
 */
package com.appdynamics.analytics.framework.adql.math;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.LookupPath;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.function.FilteredFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.LookupReferences;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.EmptyContextValueReferenceVisitor;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;

import java.beans.ConstructorProperties;

public class MathExpressionEvaluatorFactory
{
  /**
   * Evaluator over raw event fields; a function or filter anywhere in the tree makes the visit
   * throw.
   */
  public static MathExpressionEvaluator from(ValueReference valueReference, QuerySchema querySchema)
  {
    return valueReference.accept(new QueryTimeExpressionVisitor(querySchema));
  }

  /**
   * Used on query results: totalResultCount becomes a constant holding totalResultCount, and other
   * functions read the result field located under baseLookupPath.
   */
  public static MathExpressionEvaluator forMetricExpression(
      LookupPath baseLookupPath,
      ValueReference valueReference,
      QuerySchema querySchema,
      long totalResultCount
  )
  {
    return valueReference.accept(
        new PostQueryExpressionVisitor(
            querySchema,
            baseLookupPath,
            totalResultCount
        )
    );
  }

  /**
   * Only the static factory methods are meant to be used; no instances.
   */
  private MathExpressionEvaluatorFactory() {}


  /**
   * Overrides only function handling and inherits field, constant and binary handling. Because the
   * parent recurses with accept(this), functions nested inside binary expressions also reach this
   * override.
   */
  private static class PostQueryExpressionVisitor extends QueryTimeExpressionVisitor
  {
    /**
     * Prefix passed to LookupReferences when locating each function's result field.
     */
    private final LookupPath baseLookupPath;

    /**
     * Value reported for totalResultCount, typed NUMBER_INT.
     */
    private final long totalResultCount;

    public PostQueryExpressionVisitor(
        QuerySchema querySchema,
        LookupPath baseLookupPath,
        long totalResultCount
    )
    {
      super(querySchema);
      this.baseLookupPath = baseLookupPath;
      this.totalResultCount = totalResultCount;
    }

    @Override
    public MathExpressionEvaluator visitFunctionReference(FunctionReference functionReference)
    {
      // Checked before any lookup, so totalResultCount needs no result field or schema metadata.
      if ("totalResultCount".equals(functionReference.getQueryFunction().getFunctionName())) {
        return new ConstantEvaluator(totalResultCount, EventFieldType.NUMBER_INT);
      }
      // The string form of this path becomes the FieldEvaluator's field name, so values are read
      // from the computed result location rather than the raw event field.
      final LookupPath lookupPath = LookupReferences.calculateMetricFieldLookup(
          functionReference,
          baseLookupPath,
          querySchema
      );
      ReadOnlyFieldMetadata readOnly = querySchema.getFieldMetadata(functionReference);
      // Builds a FieldMetadata from the schema's read-only name, type and parent.
      FieldMetadata fieldMetadata = FieldMetadata.from(
          readOnly.getFieldName(),
          readOnly.getFieldType(),
          readOnly.getParent()
      );
      return new FieldEvaluator(lookupPath.stringValue(), querySchema.getFieldType(functionReference),
          isAllCount(functionReference, lookupPath), fieldMetadata);

    }

    /**
     * A filter function takes the all-count flag from its FilteredFunction; any other function
     * takes it from the computed lookup path.
     */
    private static boolean isAllCount(FunctionReference functionReference, LookupPath lookupPath)
    {
      if (functionReference.getQueryFunction().getFunctionName().equals("filter")) {
        FilteredFunction filteredFunction = (FilteredFunction) functionReference.getQueryFunction();
        return filteredFunction.isFilteredAllCount();
      }

      return lookupPath.isAllCount();
    }
  }

  /**
   * Shared base visitor; the schema it holds supplies every field type and metadata lookup.
   */
  private static class QueryTimeExpressionVisitor
      extends EmptyContextValueReferenceVisitor<MathExpressionEvaluator>
  {
    protected final QuerySchema querySchema;

    @Override
    public MathExpressionEvaluator visitFieldReference(FieldReference fieldReference)
    {
      // The field name is passed through unchanged, so values are read straight from the event
      // field.
      final EventFieldType fieldType = querySchema.getFieldType(fieldReference);
      ReadOnlyFieldMetadata readOnly = querySchema.getFieldMetadata(fieldReference);
      FieldMetadata fieldMetadata = FieldMetadata.from(
          readOnly.getFieldName(),
          readOnly.getFieldType(),
          readOnly.getParent()
      );
      return new FieldEvaluator(fieldReference.getFieldName(), fieldType, fieldMetadata);
    }

    @Override
    public MathExpressionEvaluator visitFunctionReference(FunctionReference functionReference)
    {
      throw new ADQLIllegalStateException("Functions can not be used in query time expressions");
    }

    @Override
    public MathExpressionEvaluator visitExpressionReference(BinaryExpressionReference binaryExpressionReference)
    {
      // The left operand is visited before the right; the result type comes from the schema for
      // the whole expression, not from either side.
      return new BinaryEvaluator(
          binaryExpressionReference.getLeft().accept(this),
          binaryExpressionReference.getRight().accept(this),
          binaryExpressionReference.getMathOperator(),
          querySchema.getFieldType(binaryExpressionReference)
      );
    }

    @Override
    public MathExpressionEvaluator visitConstantReference(ConstantReference constantReference)
    {
      // A non-numeric constant, such as a quoted string, stops evaluation with its value echoed in
      // the message.
      if (!constantReference.isNumeric()) {
        throw new ADQLIllegalStateException(
            String.format("Expected numeric value, got [%s]", constantReference.getValue()));
      }

      return new ConstantEvaluator(constantReference.numericValue(), constantReference.getOutputFieldType());
    }

    @Override
    public MathExpressionEvaluator visitFilterReference(FilterReference filterReference)
    {
      // Unlike the function case, this raises ADQLParsingException rather than
      // ADQLIllegalStateException.
      throw new ADQLParsingException("Filters can not be used in a math expression");
    }

    @ConstructorProperties({ "querySchema" })
    public QueryTimeExpressionVisitor(QuerySchema querySchema)
    {
      this.querySchema = querySchema;
    }
  }
}
