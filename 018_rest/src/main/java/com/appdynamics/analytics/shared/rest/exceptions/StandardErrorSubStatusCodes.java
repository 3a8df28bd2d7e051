/*
 * Enumerates the shared sub-status codes, each paired with a fixed dotted string that
 * getSubStatusCode returns. Blank lines split the constants into request-validation codes,
 * authorization and lookup codes, event-type codes, conflict and size codes, and a final UNKNOWN.
 */
package com.appdynamics.analytics.shared.rest.exceptions;

/**
 * List of error sub status codes shared across servers.
 */
public enum StandardErrorSubStatusCodes implements ErrorSubStatus {

    /**
     * Codes for requests that are malformed, incomplete or fail validation.
     */
    BULK_ERROR_BAD_REQUEST("BulkError.BadRequest"),
    INVALID_ACCOUNT_NAME("Invalid.AccountName"),
    INVALID_CLUSTER_NAME("Invalid.ClusterName"),
    INVALID_CONSTRAINT_VIOLATIONS("Invalid.ConstraintViolations"),
    INVALID_QUERY("Invalid.Query"),
    INVALID_REGEX_PATTERN("Invalid.RegexPattern"),
    MISSING_ACCOUNT_NAMES("Missing.AccountNames"),
    MISSING_BODY("MissingBody"),
    MISSING_HEADER_USER_ID("Missing.UserIdHeader"),
    MISSING_QUERY_PARAM("Missing.QueryParam"),
    UNPARSEABLE_REQUEST("UnparseableRequest"),

    /**
     * Codes for authorization failures and for accounts, clusters or targets that were not found.
     */
    AUTH_ACCOUNT("NotAuthorized.Account"),
    AUTH_EXPIRED("Auth.Expired"),
    AUTH_MALFORMED_HEADER("NotAuthorized.MalformedHeader"),
    AUTH_MISSING_HEADER("NotAuthorized.MissingHeader"),
    AUTH_QUERY("Query.Unauthorized"),
    AUTH_ROLE_FORBIDDEN("Auth.RoleForbidden"),
    ACCOUNT_NOT_FOUND("Account.NotFound"),
    CLUSTER_NOT_FOUND("Cluster.NotFound"),
    ACCOUNT_TARGET_NOT_FOUND("AccountTarget.NotFound"),

    /**
     * Codes for event types that are invalid or missing.
     */
    INVALID_EVENT_TYPE("Invalid.EventType"),
    MISSING_EVENT_TYPE("Missing.EventType"),

    /**
     * Codes for conflicting event types, optimistic-locking conflicts and oversized request
     * bodies.
     */
    CONFLICT_EVENT_TYPE("Conflict.EventType"),
    CONFLICT_OPTIMISTIC_LOCKING("Conflict.OptimisticLocking"),
    REQUEST_BODY_TOO_LARGE("RequestBody.TooLarge"),

    UNKNOWN("Unknown");

    /**
     * The string sent to callers; renaming a constant does not change it, but editing this value
     * does.
     */
    private final String subStatusCode;

    @Override
    public String getSubStatusCode() {
        return subStatusCode;
    }

    StandardErrorSubStatusCodes(String subStatusCode) {
        this.subStatusCode = subStatusCode;
    }
}
