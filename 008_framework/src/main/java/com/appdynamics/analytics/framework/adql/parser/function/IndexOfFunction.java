/*
 * Represents indexOf(input, substring[, occurrences]) in a parsed query. The static from factory
 * checks that two or three positional arguments are present and leaves the optional third as null
 * when it is absent. validateArgumentTypes then requires a STRING input and substring, plus a
 * NUMBER_INT occurrences when one was given, and getOutputFieldMetadata reports an integer result.
 * Each method that reads occurrences checks it for null, because null is how an omitted third
 * argument is recorded.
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
public class IndexOfFunction extends AbstractQueryFunction {
  /**
   * Bounds of 2 and 3 leave room for the optional occurrences argument.
   */
  private static final ArgumentValidator ARGUMENT_VALIDATOR =
      new ArgumentValidator(2, 3, "indexOf");

  private final ValueReference inputString;
  private final ValueReference substring;
  /**
   * Null when the call had only two positional arguments.
   */
  private final ValueReference occurrences;

  private IndexOfFunction(
      FunctionArguments functionArguments,
      ValueReference inputString,
      ValueReference substring,
      ValueReference occurrences) {

    super("indexOf", functionArguments);
    this.inputString = inputString;
    this.substring = substring;
    this.occurrences = occurrences;
  }

  @Override
  public ReadOnlyFieldMetadata getOutputFieldMetadata(QuerySchema querySchema) {
    // The output type is fixed at NUMBER_INT and does not depend on the schema or on the argument
    // types.
    return FieldMetadata.from(getFunctionName(), EventFieldType.NUMBER_INT);
  }

  @Override
  public void validateArgumentTypes(QuerySchema querySchema) {
    ARGUMENT_VALIDATOR.checkForAllField(inputString, substring, occurrences);
    ARGUMENT_VALIDATOR.validateArgumentType(
        EventFieldType.STRING, querySchema.getFieldType(inputString));
    ARGUMENT_VALIDATOR.validateArgumentType(
        EventFieldType.STRING, querySchema.getFieldType(substring));

    // Occurrences parameter is optional
    if (occurrences != null) {
      ARGUMENT_VALIDATOR.validateArgumentType(
          EventFieldType.NUMBER_INT, querySchema.getFieldType(occurrences));
    }
  }

  @Override
  public List<String> getArgumentsAsStrings() {
    // The list has two or three entries depending on whether occurrences was given; for example,
    // indexOf(name, x) yields two entries.
    ImmutableList.Builder<String> builder = ImmutableList.builder();
    builder.add(inputString.toFriendlyString());
    builder.add(substring.toFriendlyString());
    if (occurrences != null) {
      builder.add(occurrences.toFriendlyString());
    }

    return builder.build();
  }

  @Override
  public <T, Context> T accept(QueryFunctionVisitor<T, Context> visitor, Context context) {
    return visitor.visitIndexOfFunction(this, context);
  }

  public static IndexOfFunction from(FunctionArguments functionArguments) {
    ARGUMENT_VALIDATOR.validateArgumentCount(functionArguments);
    ValueReference inputString = functionArguments.getFirst();
    ValueReference substring = functionArguments.getPositionalArguments().get(1);
    ValueReference occurrences = null;
    // Only a third positional argument sets occurrences, and the count check above keeps the total
    // at two or three.
    if (functionArguments.numPositionalArguments() == 3) {
      occurrences = functionArguments.getPositionalArguments().get(2);
    }

    return new IndexOfFunction(functionArguments, inputString, substring, occurrences);
  }
}
