/*
 * Binds one page of audit records from JSON, handing the paging fields and the item list unchanged
 * to the generic offset-paginated base type. Unknown JSON fields are skipped, so deserialization
 * does not fail on them.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.OffsetPaginatedResponse;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.ToString;

import java.util.List;

@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginatedAuditRecords extends OffsetPaginatedResponse<AuditRecord> {
    /**
     * Jackson builds instances through this constructor. The JSON key totalResults feeds the
     * parameter named total, so the key and the parameter names differ.
     */
    @JsonCreator
    public PaginatedAuditRecords(@JsonProperty("totalResults") Long total,
                                 @JsonProperty("offset") Long offset,
                                 @JsonProperty("limit") Integer limit,
                                 @JsonProperty("next") String next,
                                 @JsonProperty("previous") String previous,
                                 @JsonProperty("items") List<AuditRecord> items) {
        super(total, offset, limit, next, previous, items);
    }
}
