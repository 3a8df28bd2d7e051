package com.appdynamics.analytics.framework.addl.changevalidator;

import com.appdynamics.analytics.framework.addl.ValidatorContext;
import com.appdynamics.analytics.framework.addl.exception.ADDLInvalidArgumentException;
import com.appdynamics.analytics.framework.addl.exception.ADDLValidationException;
import com.appdynamics.analytics.framework.addl.fieldvalidators.FieldTupleValidator;
import com.appdynamics.analytics.framework.addl.fieldvalidators.NameValidator;
import com.appdynamics.analytics.framework.addl.fieldvalidators.SchemaValidator;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;

/**
 * Tester util for ADDL validators. This class exposes methods for testing if a tuple of field paths and a validator logic will raise a validation exception
 */
public final class ADDLChangeValidator {

  /**
   * The tuple overload never takes a custom message; the validator's own message is always kept.
   */
  public static void validateChange(QualifiedName oldFieldPath, QualifiedName newFieldPath, FieldTupleValidator fieldTupleValidator,
      ValidatorContext validatorContext) {
    try {
      // Only ADDLValidationException is converted; any other exception, including
      // ADDLInvalidArgumentException raised by the context, passes through unchanged.
      fieldTupleValidator.validate(oldFieldPath, newFieldPath, validatorContext);
    } catch (ADDLValidationException e) {
      rethrowValidationException(e, null);
    }
  }

  /**
   * Tests a single field change against validators. Rethrows exceptions as {@link ADDLInvalidArgumentException}
   *
   * @param fieldPath
   * @param schemaValidator
   */
  public static void validateChange(QualifiedName fieldPath, SchemaValidator schemaValidator, ValidatorContext validatorContext) {
    // Passing null keeps the validator's own message.
    validateChange(fieldPath, schemaValidator, validatorContext, null);
  }

  /**
   * Tests a single field change against validators. Rethrows exceptions as {@link ADDLInvalidArgumentException}
   *
   * @param fieldPath
   * @param schemaValidator
   * @param errorMessage    message to use instead of the message of the actual validation exception, use {@code null} if the actual exception message must be used
   */
  public static void validateChange(QualifiedName fieldPath, SchemaValidator schemaValidator, ValidatorContext validatorContext, String errorMessage) {
    try {
      schemaValidator.validate(fieldPath, validatorContext);
    } catch (ADDLValidationException e) {
      rethrowValidationException(e, errorMessage);
    }
  }

  /**
   * Tests a single field change against validators. Rethrows exceptions as {@link ADDLInvalidArgumentException}
   *
   * @param name
   * @param nameValidator
   * @param errorMessage  message to use instead of the message of the actual validation exception, use {@code null} if the actual exception message must be used
   */
  public static void validateChange(String name, NameValidator nameValidator, String errorMessage) {
    try {
      nameValidator.validate(name);
    } catch (ADDLValidationException e) {
      rethrowValidationException(e, errorMessage);
    }
  }

  /**
   * A null errorMessage keeps the validator's message; the original exception always stays
   * attached as the cause.
   */
  private static void rethrowValidationException(ADDLValidationException e, String errorMessage) {
    String message = errorMessage != null ? errorMessage : e.getMessage();
    throw new ADDLInvalidArgumentException(message, e);
  }

  /**
   * Static utility only; never instantiated.
   */
  private ADDLChangeValidator() {
  }
}
