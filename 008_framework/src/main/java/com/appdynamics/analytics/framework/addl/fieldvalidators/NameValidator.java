/*
 * Checks a plain string against a NamingPolicy and throws ADDLValidationException when the policy
 * rejects it. of returns the shared strict or lenient instance, chosen by isStrict.
 */
package com.appdynamics.analytics.framework.addl.fieldvalidators;

import com.appdynamics.analytics.framework.addl.exception.ADDLValidationException;
import com.appdynamics.analytics.framework.addl.policies.NamingPolicy;

/**
 * A usable {@link NamingPolicy} name validator
 */
public class NameValidator {

  private final NamingPolicy namingPolicy;

  private static final NameValidator STRICT_VALIDATOR = new NameValidator(NamingPolicy.STRICT);
  private static final NameValidator LENIENT_VALIDATOR = new NameValidator(NamingPolicy.LENIENT);

  public static NameValidator of(NamingPolicy namingPolicy) {
    // Any policy whose isStrict is false maps to the LENIENT instance.
    return namingPolicy.isStrict() ? STRICT_VALIDATOR : LENIENT_VALIDATOR;
  }

  private NameValidator(NamingPolicy namingPolicy) {
    this.namingPolicy = namingPolicy;
  }

  public void validate(String name) {
    // The same message is thrown under both policies, whichever rule the policy applied.
    if (!namingPolicy.isValid(name)) {
      throw new ADDLValidationException(String.format("Name [%s] contains invalid/special characters. Please use only alphanumeric characters or underscore with a " +
          "non-numeric first character", name));
    }
  }
}
