/*
 * Holds the settings an analytics agent uses to sync with its controller: agent identity,
 * controller URL and credentials (the four marked not blank are checked by bean validation), retry
 * and timeout timing, proxy, tags, health-check names and trust store. Lombok's @Data generates
 * the accessors that the sync module reads.
 */
package com.appdynamics.analytics.agent.sync;

import com.appdynamics.common.util.datetime.TimeUnitConfiguration;

import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class AnalyticsAgentSyncConfiguration {

    /**
     * The sync module compares controllerUrl to this value, ignoring case, and on a match builds
     * no lifecycle manager, so the URL acts as an off switch rather than an address.
     */
    public static final String DISABLED_CONTROLLER_MODE_FAKE_URL = "http://appd-analytics-clm-disabled.local";

    @NotBlank
    @Valid
    private String agentName;

    private String uniqueHostName;

    private String installDir;

    private boolean useSimpleHostName;

    @NotBlank
    @Valid
    private String controllerUrl;

    @NotBlank
    @Valid
    private String customerName;

    @NotBlank
    @Valid
    private String accessKey;

    /**
     * Defaults apply when the configuration leaves these unset: a sync every 5 minutes after
     * success, and after failure a 1 minute base interval capped by an 8 minute maximum.
     */
    private TimeUnitConfiguration syncSuccessInterval = new TimeUnitConfiguration(5, TimeUnit.MINUTES);

    private TimeUnitConfiguration syncFailureBaseInterval = new TimeUnitConfiguration(1, TimeUnit.MINUTES);

    private TimeUnitConfiguration syncFailureMaxInterval = new TimeUnitConfiguration(8, TimeUnit.MINUTES);

    /**
     * The multiplier can be specified for the failed sync at each step.
     * At each step the duration of the sync retry interval is multiplied by this factor.
     */
    private Double syncFailureIntervalMultiplier = 2D;

    private TimeUnitConfiguration socketTimeoutInterval = new TimeUnitConfiguration(1, TimeUnit.MINUTES);

    private TimeUnitConfiguration connectionTimeoutInterval = new TimeUnitConfiguration(1, TimeUnit.MINUTES);

    private String proxyHost;

    private Integer proxyPort;

    private String proxyUsername;

    private String proxyPassword;

    private String agentTags;

    private String bizTxnsHealthCheckName;

    private String logsHealthCheckName;

    private String eventServiceConnectionCheckName;

    private String trustStorePath;

    private String trustStorePassword;
}
