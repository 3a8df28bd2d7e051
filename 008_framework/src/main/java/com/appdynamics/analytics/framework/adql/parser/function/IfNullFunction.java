/*
 * Represents an ifNull(input, replacement) call in a parsed query. The static from factory checks
 * the argument count and keeps the two positional arguments. validateArgumentTypes later checks
 * them against a QuerySchema, and getOutputFieldMetadata reports the result under the function
 * name with the input's type. Evaluation is left to whichever QueryFunctionVisitor the accept
 * method dispatches to.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
public class IfNullFunction extends AbstractQueryFunction {
  /**
   * Bounds of 2 and 2 admit exactly two positional arguments, and from runs this count check
   * before it reads index 1.
   */
  private static final ArgumentValidator ARGUMENT_VALIDATOR =
      new ArgumentValidator(2, 2, "ifNull");

  private final ValueReference inputValue;
  private final ValueReference replacementValue;

  private IfNullFunction(
      FunctionArguments functionArguments,
      ValueReference inputValue,
      ValueReference replacementValue) {

    super("ifNull", functionArguments);
    this.inputValue = inputValue;
    this.replacementValue = replacementValue;
  }

  @Override
  public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
    // The result takes the input value's type, and validateArgumentTypes requires the replacement
    // to have that same type, so both outcomes share one type.
    return FieldMetadata.from(getFunctionName(), querySchema.getFieldType(inputValue));
  }

  @Override
  public void validateArgumentTypes(QuerySchema querySchema) {
    // Both arguments go to the validator together before any type is looked up in the schema.
    ARGUMENT_VALIDATOR.checkForAllField(inputValue, replacementValue);

    EventFieldType inputValueType = querySchema.getFieldType(inputValue);
    ARGUMENT_VALIDATOR.checkForComplexType(inputValueType);

    EventFieldType replacementValueType = querySchema.getFieldType(replacementValue);

    // Disallow differently-typed replacement values.
    if (!inputValueType.equals(replacementValueType)) {
      throw new ADQLParsingException(
          String.format(
              "ifNull replacement type [%s] does not match input type [%s]",
              replacementValueType,
              inputValueType));
    }
  }

  @Override
  public List<String> getArgumentsAsStrings() {
    // Friendly strings are listed in argument order, with the input first and the replacement
    // second.
    return ImmutableList.of(
        inputValue.toFriendlyString(),
        replacementValue.toFriendlyString());
  }

  @Override
  public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
    return visitor.visitIfNullFunction(this, context);
  }

  public static IfNullFunction from(FunctionArguments functionArguments) {
    ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
    ValueReference inputValue = functionArguments.getFirst();
    ValueReference replacementValue = functionArguments.getPositionalArguments().get(1);
    return new IfNullFunction(functionArguments, inputValue, replacementValue);
  }
}
