package com.appdynamics.analytics.api.shared;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;

/**
 * Enum of all instance roles. This enum should contain any role that a caller may send an authenticated request from.
 * It should also contain any such roles associated with platform services. All roles <b>must be upper snake case</b>.
 */
public enum Role {

    /** instance roles */
    CONTROLLER,
    CUSTOMER,
    CUSTOMER_DELEGATE,
    EUM,
    MDS,
    OPS,
    SLM,

    /** microservice roles */
    JF,
    METRIC_PROCESSOR,
    METRIC_SERVICE;

    private static final Map<String, Role> ROLE_LOOKUP_MAP;
    static {
        // Built once at class load. Names are unique, so the builder never sees a duplicate key,
        // and the immutable map can be shared across threads.
        final ImmutableMap.Builder<String, Role> builder = ImmutableMap.builder();
        for (Role role : values()) {
            builder.put(role.name(), role);
        }
        ROLE_LOOKUP_MAP = builder.build();
    }

    /**
     * Exact, case-sensitive match on the constant name. An unknown name gives an empty Optional
     * instead of the exception valueOf throws.
     */
    public static Optional<Role> getRoleFromName(String name) {
        return Optional.ofNullable(ROLE_LOOKUP_MAP.get(name));
    }
}
