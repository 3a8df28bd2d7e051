/*
 * Abstract base for paginated responses that carries the total, offset, limit, next and previous
 * links and one page of items; subclasses supply every value through the protected constructor.
 */
package com.appdynamics.analytics.shared.rest.dto;

import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public abstract class OffsetPaginatedResponse<T> {
    protected final Long totalResults;
    protected final Long offset;
    protected final Integer limit;
    protected final String next;
    protected final String previous;
    protected final List<T> items;

    protected OffsetPaginatedResponse(Long totalResults, Long offset, Integer limit, String next, String previous, List<T> items) {
        this.totalResults = totalResults;
        this.offset = offset;
        this.limit = limit;
        this.next = next;
        this.previous = previous;
        // Copies into an immutable list, so later changes to the caller's list don't show here; a
        // null list stays null, and copyOf rejects null elements.
        this.items = items == null? null: ImmutableList.copyOf(items);
    }
}
