/*
 * Registers the agent with the controller and stores the assigned agent id and enabled flag in the
 * shared AgentConfigurationState, where the configuration sync reads the id. The host name is
 * resolved once, at construction. The registration request is rebuilt on every sync from the JRE
 * version, host, agent name, AppInfo version fields, install directory, current tags and health.
 * The HTTP client is built on first use and reused, and sync reports failure as false instead of
 * throwing.
 */
package com.appdynamics.analytics.agent.sync.registration;

import com.appdynamics.analytics.agent.sync.AgentConfigurationState;
import com.appdynamics.analytics.agent.sync.AgentHealthManager;
import com.appdynamics.analytics.agent.sync.AgentTagManager;
import com.appdynamics.analytics.agent.sync.AnalyticsAgentSyncConfiguration;
import com.appdynamics.analytics.agent.sync.ChannelManager;
import com.appdynamics.analytics.agent.sync.ErrorMessageHelper;
import com.appdynamics.analytics.client.common.exceptions.ClientException;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.log.shared.dto.AgentRegistrationRequest;
import com.appdynamics.analytics.log.shared.dto.AgentRegistrationResponse;
import com.appdynamics.common.framework.AppInfo;
import com.appdynamics.common.framework.version.CalendarVersion;
import com.appdynamics.common.io.IoHelper;
import com.appdynamics.common.util.configuration.Sanitizer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.net.InetAddresses;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to handle sync for registration.
 */
@Slf4j
public class RegistrationChannelManager extends ChannelManager {

    private final String agentName;
    /**
     * Fixed at construction, so every registration attempt reports the same host name.
     */
    private final String uniqueHostName;
    private final AppInfo appInfo;
    private AnalyticsAgentSyncConfiguration configuration;
    private AgentRegistrationClient registrationClient;

    public RegistrationChannelManager(AnalyticsAgentSyncConfiguration configuration,
                                      AgentTagManager agentTagManager,
                                      AgentHealthManager agentHealthManager,
                                      AgentConfigurationState agentConfigurationState,
                                      AppInfo appInfo) {
        super(agentConfigurationState, agentTagManager, agentHealthManager, configuration.getCustomerName(),
                configuration.getAccessKey());

        this.appInfo = appInfo;

        this.agentName = configuration.getAgentName();

        // Resolved here; a failed local lookup yields "unknown" instead of failing construction.
        this.uniqueHostName = getUniqueHostName(configuration);

        this.configuration = configuration;
        this.registrationClient = null;
    }

    protected AgentRegistrationClient getRegistrationClient() {
        // Built on first call with a one-connection pool, as in the configuration channel.
        if(registrationClient == null) {
            final URI syncUri = URI.create(configuration.getControllerUrl());
            // Only the trust store path is logged, not its password.
            log.info("Trust store being used for communication with the Controller [{}]", configuration.getTrustStorePath());

            registrationClient = DefaultAgentRegistrationClient.builder(syncUri.getScheme(),
                    syncUri.getHost(),
                    syncUri.getPort())
                    .proxyConfig(configuration.getProxyHost(),
                            configuration.getProxyPort(),
                            configuration.getProxyUsername(),
                            configuration.getProxyPassword())
                    .trustStoreConfig(configuration.getTrustStorePath(), configuration.getTrustStorePassword())
                    .socketTimeoutMillis((int) configuration.getSocketTimeoutInterval().toMilliseconds())
                    .connectionTimeoutMillis((int) configuration.getConnectionTimeoutInterval().toMilliseconds())
                    .maxConnectionsPerRoute(1)
                    .maxTotalConnections(1)
                    .mapper(new ObjectMapper())
                    .build();
        }
        return registrationClient;
    }

    @Override
    public boolean sync() {

        try {
            final AgentRegistrationRequest request = makeAgentRegistrationRequest();

            final AgentRegistrationResponse response = getRegistrationClient().register(
                    getAuthAccount(), getAccessKey(), request);
            // A null response leaves the agent id and enabled flag untouched.
            if(response == null) {
                return false;
            }

            log.info("Analytics [{}]/[{}] agent registered and assigned agent id [{}]",
                    request.getName(), request.getHostName(), response.getAgentId());

            final AgentConfigurationState agentConfigurationState = getAgentConfigurationState();
            // The id is written only after a non-null response; the configuration channel sends
            // whatever id is stored here.
            agentConfigurationState.setAgentId(response.getAgentId());
            agentConfigurationState.setEnabled(response.isEnabled());
            return true;
        } catch (final RestException e) {
            ErrorMessageHelper.logFriendlyErrorMessage("registration", e);
        } catch (final ClientException e) {
            ErrorMessageHelper.logFriendlyErrorMessage("registration", e);
        } catch (final Exception e) {
            log.error("Analytics agent failed to register with controller.", e);
        }
        return false;
    }

    /**
     * Built fresh on each sync, so tags and health are current; an IllegalStateException from
     * resolveInstallDir lands in sync's generic catch and sync returns false.
     */
    private AgentRegistrationRequest makeAgentRegistrationRequest() {
        final AgentRegistrationRequest registrationRequest = new AgentRegistrationRequest();

        registrationRequest.setAgentRuntime(getJreVersion());
        registrationRequest.setHostName(uniqueHostName);
        registrationRequest.setName(agentName);
        // The calendar version parts map as year to major, month to minor, iteration to point
        // release, and build number to agent point release.
        final CalendarVersion calendarVersion = appInfo.getVersion();
        registrationRequest.setMajorVersion(calendarVersion.getYear());
        registrationRequest.setMinorVersion(calendarVersion.getMonth());
        registrationRequest.setPointRelease(calendarVersion.getIteration());
        registrationRequest.setAgentPointRelease(calendarVersion.getBuildNumber());
        registrationRequest.setInstallDir(resolveInstallDir());

        registrationRequest.setAgentTags(getAgentTagManager().getCurrentAgentTags().getTags());
        registrationRequest.setAgentHealth(getAgentHealthManager().extractAgentHealth());
        return registrationRequest;
    }

    /**
     * A configured non-blank name is used verbatim and never simplified; otherwise the local host
     * name is used, shortened when simple host names are enabled, and any Throwable during the
     * lookup yields "unknown".
     */
    private String getUniqueHostName(final AnalyticsAgentSyncConfiguration configuration) {
        String hostName;

        if (StringUtils.isNotBlank(configuration.getUniqueHostName())) {
            hostName = configuration.getUniqueHostName();
        } else {
            try {
                hostName = getLocalHostName();
                if (configuration.isUseSimpleHostName()) {
                    hostName = simplifyHostname(hostName);
                }
            } catch (final Throwable t) {
                hostName = "unknown";
            }
        }

        return hostName;
    }

    /**
     * Simplify the hostname by truncating any domain.
     */
    @VisibleForTesting
    static String simplifyHostname(final String hostName) {
        if (InetAddresses.isInetAddress(hostName)) {
            //if the hostname is an IP address, just return the IP address
            return hostName;
        }
        if(hostName.contains(".")) {
            // Keeps the part before the first dot, so "web01.corp.local" becomes "web01"; a name
            // starting with a dot yields an empty string.
            final String[] split = hostName.split("\\.");
            return split[0];
        }

        return hostName;
    }

    /**
     * Resolve the installation directory.  Get it if it's defined in the configuration file.
     * Fall back to guessing based on the location of the jar if not.
     */
    @VisibleForTesting
    String resolveInstallDir() {
        // Only null triggers the fallback to the class location; any configured string, even an
        // empty one, is returned as is.
        String installDir = configuration.getInstallDir();

        if (installDir == null) {
            installDir = getInstallDirFromClassLocation();
        }

        // Throws IllegalStateException when neither source gives a directory.
        Preconditions.checkState(installDir != null, "The install directory could not be found");
        return installDir;
    }

    /**
     * Determines the install dir, by using the path of the class location
     *
     * @return install dir if found. null in case all methods of discovering the installdir fail.
     */
    private String getInstallDirFromClassLocation() {
        // The location path can be percent-encoded, for example "%20" for a space, so it is
        // decoded before use; a literal "+" stays a "+". If it decodes to "/opt/agent/lib", the
        // result is "/opt/agent".
        final String path = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        String libDir;
        try {
            // URLDecoder treats "+" as a space, so each "+" is first rewritten to %2B, which
            // decodes back to "+".
            libDir = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this catch exists only to satisfy the checked
            // exception.
            throw Throwables.propagate(e);
        }

        // A null path, or a path with no parent, returns null, which resolveInstallDir turns into
        // an IllegalStateException.
        final Path libDirPath = IoHelper.createOsSpecificPath(libDir);
        if (libDirPath == null)
            return null;
        final Path installDirPath = libDirPath.getParent();
        if (installDirPath == null)
            return null;
        return installDirPath.toString();
    }

    private String getJreVersion() {
        // A null result from the sanitizer is reported as "unknown".
        String version = Sanitizer.sanitizeForDisplay(System.getProperty("java.version"));
        if (version == null) {
            version = "unknown";
        }
        return version;
    }

    private static String getLocalHostName() throws UnknownHostException {
        // An UnknownHostException from InetAddress.getLocalHost is caught in getUniqueHostName and
        // turned into "unknown".
        return InetAddress.getLocalHost().getHostName();
    }
}
