/*
 * Builds next-page and previous-page links from the offset and limit query parameters of a JAX-RS
 * request. Both builders share validateRequiredArgs, then rebuild the request URI with only the
 * offset replaced. Both return null when either parameter is missing or the target page falls out
 * of range, and offsets behave as 1-based.
 */
package com.appdynamics.analytics.shared.rest.client.utils;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import lombok.Data;

public class PaginationUtils {

    public static final String OFFSET_QUERY_PARAM = "offset";

    public static final String LIMIT_QUERY_PARAM = "limit";

    @Nullable
    public static String createNextPaginationUrl(UriInfo uriInfo, long totalHits) {
        Optional<RequiredPaginationArguments> requiredPaginationArguments = validateRequiredArgs(uriInfo);
        if (!requiredPaginationArguments.isPresent()) {
            return null;
        }

        long offset = requiredPaginationArguments.get().getOffset();
        int limit = requiredPaginationArguments.get().getLimit();
        long nextOffset = offset + limit;

        // Example: offset 1, limit 10, totalHits 25 gives nextOffset 11 and a link. Offset 21
        // gives 31 > 25, so null. nextOffset <= 0 catches negative limits and long wraparound.
        if (limit == 0 || offset < 1 || nextOffset > totalHits || nextOffset <= 0) {
            return null;
        }

        return createPaginationUrl(uriInfo, nextOffset);
    }

    @Nullable
    public static String createPrevPaginationUrl(UriInfo uriInfo) {
        Optional<RequiredPaginationArguments> requiredPaginationArguments = validateRequiredArgs(uriInfo);
        if (!requiredPaginationArguments.isPresent()) {
            return null;
        }

        long offset = requiredPaginationArguments.get().getOffset();
        int limit = requiredPaginationArguments.get().getLimit();

        if (limit == 0 || offset <= 1) {
            return null;
        }

        // Clamped to 1. Offset 5 with limit 10 gives max(-5, 1) = 1, the first page, while offset
        // 21 gives 11.
        return createPaginationUrl(uriInfo, Math.max(offset - limit, 1));
    }

    private static Optional<RequiredPaginationArguments> validateRequiredArgs(UriInfo uriInfo) {
        Preconditions.checkNotNull(uriInfo);

        MultivaluedMap<String, String> queryParameters = uriInfo.getQueryParameters();
        // getFirst takes only the first value when a parameter is repeated.
        String offsetString = queryParameters.getFirst(OFFSET_QUERY_PARAM);
        String limitString = queryParameters.getFirst(LIMIT_QUERY_PARAM);

        if (offsetString == null || limitString == null) {
            return Optional.absent();
        }

        // Non-numeric text makes parseLong or parseInt throw NumberFormatException, which is not
        // caught here and reaches the caller.
        Long offset = Long.parseLong(offsetString);
        Integer limit = Integer.parseInt(limitString);

        return Optional.of(new RequiredPaginationArguments(offset, limit));
    }

    private static String createPaginationUrl(UriInfo uriInfo, long nextOffset) {
        // replaceQueryParam swaps only the offset, so limit and any other query parameters carry
        // over into the link.
        return uriInfo.getRequestUriBuilder()
                .replaceQueryParam(OFFSET_QUERY_PARAM, nextOffset)
                .build()
                .toASCIIString();
    }

    @Data
    public static class RequiredPaginationArguments {
        private final long offset;
        private final int limit;
    }
}
