/*
 * Defines a fixed set of roles and resolves a role from its exact constant name through a map
 * built once when the enum loads.
 */
package com.appdynamics.analytics.api.shared;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

public enum Role {
  CONTROLLER,

  CUSTOMER,
  CUSTOMER_DELEGATE,

  EUM,

  MDS,
  OPS,
  GATEWAY,
  SLM,
  JF,
  METRIC_PROCESSOR,
  METRIC_SERVICE,
  ADMIN_SERVICE,
  ACCOUNT_SERVICE;

  private static final Map<String, Role> ROLE_LOOKUP_MAP;

  static {
    final ImmutableMap.Builder<String, Role> builder = ImmutableMap.builder();
    for (final Role role : Role.values()) {
      builder.put(role.name(), role);
    }
    ROLE_LOOKUP_MAP = builder.build();
  }

  /**
   * Returns empty for unknown or differently cased names such as "eum", where Role.valueOf would
   * throw instead.
   */
  public static Optional<Role> getRoleFromName(final String roleName) {
    return Optional.ofNullable(ROLE_LOOKUP_MAP.get(roleName));
  }

}
