/*
 * Represents the argument-free now() call as one shared instance. from checks that no positional
 * arguments were given and returns INSTANCE, whose output type is DATETIME.
 */
package com.appdynamics.analytics.framework.adql.parser.function;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.FunctionArguments;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.QuerySchema;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class NowFunction extends AbstractQueryFunction {
  private static final ArgumentValidator ARGUMENT_VALIDATOR = new ArgumentValidator(0, 0, "now");
  /**
   * A single instance is enough because the call carries no arguments. It is built with
   * FunctionArguments.EMPTY rather than with the caller's arguments.
   */
  private static final NowFunction INSTANCE = new NowFunction();

  private NowFunction() {
    super("now", FunctionArguments.EMPTY);
  }

  public static NowFunction from(FunctionArguments functionArguments) {
    ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
    return INSTANCE;
  }

  @Override
  public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
    return FieldMetadata.from(getFunctionName(), EventFieldType.DATETIME);
  }

  @Override
  public void validateArgumentTypes(QuerySchema querySchema) { }

  @Override
  protected List<String> getArgumentsAsStrings() {
    // With no arguments, the label list is empty.
    return ImmutableList.of();
  }

  @Override
  public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
    return visitor.visitNowFunction(this, context);
  }
}
