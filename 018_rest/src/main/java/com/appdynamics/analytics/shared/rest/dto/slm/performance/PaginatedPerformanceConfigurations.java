/*
 * Binds one page of performance configurations from JSON, handing the paging fields and the item
 * list unchanged to the generic offset-paginated base type. Unknown JSON fields are skipped, so
 * deserialization does not fail on them.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.OffsetPaginatedResponse;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.ToString;

import java.util.List;

@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginatedPerformanceConfigurations extends OffsetPaginatedResponse<PerformanceConfiguration> {
    /**
     * Jackson builds instances through this constructor. The value = form of each annotation means
     * the same as the shorthand used by the sibling page types. The JSON key totalResults feeds
     * the parameter named total.
     */
    @JsonCreator
    public PaginatedPerformanceConfigurations(@JsonProperty(value = "totalResults") Long total,
                                              @JsonProperty(value = "offset") Long offset,
                                              @JsonProperty(value = "limit") Integer limit,
                                              @JsonProperty(value = "next") String next,
                                              @JsonProperty(value = "previous") String previous,
                                              @JsonProperty(value = "items") List<PerformanceConfiguration> items) {
        super(total, offset, limit, next, previous, items);
    }
}
