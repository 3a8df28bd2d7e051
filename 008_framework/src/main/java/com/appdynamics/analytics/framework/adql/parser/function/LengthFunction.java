/*
 * Represents a length(input) call. from checks for exactly one positional argument and keeps it,
 * and validateArgumentTypes requires that argument to have the STRING type in the given
 * QuerySchema. The output is reported as NUMBER_INT under the function name.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
public class LengthFunction extends AbstractQueryFunction {
  /**
   * Bounds of 1 and 1 permit a single argument, which from reads with getFirst.
   */
  private static final ArgumentValidator ARGUMENT_VALIDATOR =
      new ArgumentValidator(1, 1, "length");

  private final ValueReference inputString;

  private LengthFunction(
      FunctionArguments functionArguments,
      ValueReference inputString) {

    super("length", functionArguments);
    this.inputString = inputString;
  }

  @Override
  public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
    // The result type is fixed and ignores the schema, unlike ifNull, whose output follows its
    // input.
    return FieldMetadata.from(getFunctionName(), EventFieldType.NUMBER_INT);
  }

  @Override
  public void validateArgumentTypes(QuerySchema querySchema) {
    ARGUMENT_VALIDATOR.checkForAllField(inputString);
    // The expected type comes first, followed by the type the schema reports for the argument.
    ARGUMENT_VALIDATOR.validateArgumentType(
        EventFieldType.STRING, querySchema.getFieldType(inputString));
  }

  @Override
  public List<String> getArgumentsAsStrings() {
    return ImmutableList.of(inputString.toFriendlyString());
  }

  @Override
  public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
    return visitor.visitLengthFunction(this, context);
  }

  public static LengthFunction from(FunctionArguments functionArguments) {
    ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
    ValueReference inputString = functionArguments.getFirst();

    return new LengthFunction(functionArguments, inputString);
  }
}
