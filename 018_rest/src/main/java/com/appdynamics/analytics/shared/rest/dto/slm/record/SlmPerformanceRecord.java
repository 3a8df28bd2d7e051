/*
 * Holds one immutable compliance measurement for an SLM configuration over a time window, read
 * from JSON through the annotated constructor. Each field has a public constant holding its
 * property name, and the constructor takes its parameter names from those constants. A static
 * helper derives a deterministic id from the config id, the window start and the reporting period,
 * so callers can rebuild the same id for the same window.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.record;

import com.appdynamics.analytics.shared.rest.dto.slm.ReportingPeriod;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import lombok.Value;
import lombok.experimental.NonFinal;

import java.beans.ConstructorProperties;

@Value
@NonFinal
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlmPerformanceRecord {
    /**
     * Hashes the config id as UTF-8, the start time as eight bytes and the period's constant name
     * with 128-bit MurmurHash3, giving a 32-character hex string. Identical inputs always give the
     * same id. The config version is not an input, and a null period throws NullPointerException.
     */
    public static String generateIdHash(String slmConfigId, long startTime, ReportingPeriod reportingPeriod) {
        return Hashing.murmur3_128()
                .newHasher()
                .putString(slmConfigId, Charsets.UTF_8)
                .putLong(startTime)
                .putString(reportingPeriod.toString(), Charsets.UTF_8)
                .hash()
                .toString();
    }

    /**
     * Each name constant equals its field's name, so the names used to build a record from JSON
     * match the names the generated getters write out.
     */
    public static final String ID_NAME = "id";
    private final String id;

    public static final String SLM_CONFIG_ID_NAME = "slmConfigId";
    private final String slmConfigId;

    public static final String SLM_CONFIG_VERSION_NAME = "slmConfigVersion";
    private final long slmConfigVersion;

    public static final String START_TIME_NAME = "startTime";
    private final long startTime;

    public static final String END_TIME_NAME = "endTime";
    private final long endTime;

    public static final String TOTAL_TRANSACTIONS_NAME = "totalTransactions";
    private final long totalTransactions;

    public static final String COMPLIANT_TRANSACTIONS_NAME = "compliantTransactions";
    private final long compliantTransactions;

    public static final String COMPLIANT_TRANSACTIONS_PERCENT_NAME = "compliantTransactionsPercent";
    private final double compliantTransactionsPercent;

    public static final String COMPLIANCE_LEVEL_NAME = "complianceLevel";
    private final ComplianceLevel complianceLevel;

    public static final String REPORTING_PERIOD_NAME = "reportingPeriod";
    private final ReportingPeriod reportingPeriod;

    /**
     * The names must follow the parameter order exactly, because each name binds to the parameter
     * in the same position.
     */
    @ConstructorProperties({
            ID_NAME,
            SLM_CONFIG_ID_NAME,
            SLM_CONFIG_VERSION_NAME,
            START_TIME_NAME,
            END_TIME_NAME,
            TOTAL_TRANSACTIONS_NAME,
            COMPLIANT_TRANSACTIONS_NAME,
            COMPLIANT_TRANSACTIONS_PERCENT_NAME,
            COMPLIANCE_LEVEL_NAME,
            REPORTING_PERIOD_NAME
    })
    public SlmPerformanceRecord(String id,
                                String slmConfigId,
                                long slmConfigVersion,
                                long startTime,
                                long endTime,
                                long totalTransactions,
                                long compliantTransactions,
                                double compliantTransactionsPercent,
                                ComplianceLevel complianceLevel,
                                ReportingPeriod reportingPeriod) {
        this.id = id;
        this.slmConfigId = slmConfigId;
        this.slmConfigVersion = slmConfigVersion;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalTransactions = totalTransactions;
        this.compliantTransactions = compliantTransactions;
        // The percentage is stored as given; nothing in this class derives it from the two
        // transaction counts.
        this.compliantTransactionsPercent = compliantTransactionsPercent;
        this.complianceLevel = complianceLevel;
        this.reportingPeriod = reportingPeriod;
    }

    public enum ComplianceLevel {
        NORMAL,
        WARNING,
        CRITICAL
    }
}
