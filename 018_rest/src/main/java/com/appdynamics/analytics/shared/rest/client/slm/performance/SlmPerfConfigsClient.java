/*
 * Declares the SLM performance-configuration operations so that callers can depend on this type,
 * while RestSlmPerfConfigsClient carries them out over HTTP. It extends PingableClient, so any
 * implementation also provides what that type declares.
 */
package com.appdynamics.analytics.shared.rest.client.slm.performance;

import com.appdynamics.analytics.client.common.PingableClient;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.appdynamics.analytics.shared.rest.dto.slm.job.PaginatedSlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.GenerateSlmRecordsResponse;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordsQueryResponse;

import org.joda.time.DateTime;

public interface SlmPerfConfigsClient extends PingableClient {

    /**
     * In RestSlmPerfConfigsClient, a missing configuration (404) gives null rather than an
     * exception.
     */
    PerformanceConfiguration getSlmPerfConfig(final String accessKey, final String perfConfigId);

    PaginatedPerformanceConfigurations getSlmPerfConfigs(final String accessKey, final String account,
                                                         final Boolean active, final String configurationName,
                                                         final Long offset, final Integer limit);

    PaginatedAuditRecords getSlmAuditRecords(final String accessKey, final String perfConfigId,
                                             final Long offset, final Integer limit);

    /**
     * Returns the id of the new configuration; the REST implementation takes it from the last
     * segment of the Location header.
     */
    String createSlmPerfConfig(final String accessKey, final long userId,
                               final PerformanceConfiguration perfConfig);

    void updateSlmPerfConfig(final String accessKey, final long userId,
                             final String perfConfigId, final PerformanceConfiguration perfConfig);

    void deleteSlmPerfConfig(final String accessKey, final String perfConfigId);

    /**
     * The REST implementation takes both dates or neither, and throws NullPointerException when
     * only one is given.
     */
    GenerateSlmRecordsResponse generateSlmRecords(final String accessKey, final String perfConfigId,
                                                  final DateTime startDateTime, final DateTime endDateTime,
                                                  final SlmRecordType slmRecordType);

    /**
     * The REST implementation needs both dates and a non-blank accountName, while adqlQuery may be
     * null.
     */
    SlmRecordsQueryResponse querySlmRecords(final String accessKey, final DateTime startDateTime,
                                            final DateTime endDateTime, final String accountName,
                                            final String adqlQuery);

    /**
     * Any argument after perfConfigId may be null, which leaves that filter out of the request.
     */
    PaginatedSlmJobHistory getSlmJobHistories(final String accessKey, final String perfConfigId,
                                              final SlmRecordType slmRecordType, final DateTime reportStartTime,
                                              final DateTime reportEndTime, final Long offset, final Integer limit);
}
