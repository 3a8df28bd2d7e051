/*
 * Lists the sub-status codes that error responses can carry, grouped as bad requests,
 * authorization failures, missing account, event-type problems, oversized body and UNKNOWN. Each
 * constant holds a fixed string, which getSubStatusCode returns through the ErrorSubStatus
 * interface.
 */
package com.appdynamics.analytics.shared.rest.exceptions;

public enum StandardErrorSubStatusCodes implements ErrorSubStatus {

    BULK_ERROR_BAD_REQUEST("BulkError.BadRequest"),
    INVALID_ACCOUNT_NAME("Invalid.AccountName"),
    INVALID_CONSTRAINT_VIOLATIONS("Invalid.ConstraintViolations"),
    INVALID_QUERY("Invalid.Query"),
    INVALID_REGEX_PATTERN("Invalid.RegexPattern"),
    MISSING_ACCOUNT_NAMES("Missing.AccountNames"),
    MISSING_BODY("MissingBody"),
    MISSING_HEADER_USER_ID("Missing.UserIdHeader"),
    MISSING_QUERY_PARAM("Missing.QueryParam"),
    UNPARSEABLE_REQUEST("UnparseableRequest"),

    AUTH_ACCOUNT("NotAuthorized.Account"),
    AUTH_EXPIRED("Auth.Expired"),
    AUTH_MALFORMED_HEADER("NotAuthorized.MalformedHeader"),
    AUTH_MISSING_HEADER("NotAuthorized.MissingHeader"),
    AUTH_QUERY("Query.Unauthorized"),
    AUTH_ROLE_FORBIDDEN("Auth.RoleForbidden"),

    ACCOUNT_NOT_FOUND("Account.NotFound"),

    INVALID_EVENT_TYPE("Invalid.EventType"),
    MISSING_EVENT_TYPE("Missing.EventType"),
    CONFLICT_EVENT_TYPE("Conflict.EventType"),
    CONFLICT_OPTIMISTIC_LOCKING("Conflict.OptimisticLocking"),

    REQUEST_BODY_TOO_LARGE("RequestBody.TooLarge"),

    UNKNOWN("Unknown");

    /**
     * Set once by the constructor. It is the string exposed to callers, not the constant's Java
     * name, and the two differ (for example "Invalid.AccountName").
     */
    private final String subStatusCode;

    @Override
    public String getSubStatusCode() {
        return subStatusCode;
    }

    StandardErrorSubStatusCodes(String subStatusCode) { this.subStatusCode = subStatusCode; }
}
