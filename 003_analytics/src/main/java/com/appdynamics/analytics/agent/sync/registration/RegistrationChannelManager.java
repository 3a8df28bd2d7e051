/*
 * Registers this analytics agent with the controller and stores the agent id and enabled flag it
 * returns. sync builds a request from the JRE version, a host name fixed at construction, the
 * agent name, the calendar version split into four numbers, the install directory, and the current
 * tags and health. It sends the request through a registration client that is created lazily from
 * the configured controller URL. Any exception along the way is logged and turned into a false
 * return rather than thrown. Only a non-null response writes to the shared
 * AgentConfigurationState.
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationChannelManager extends ChannelManager
{
    private static final Logger log = LoggerFactory.getLogger(RegistrationChannelManager.class);

    private final AppInfo appInfo;
    private final String agentName;
    /**
     * Resolved once in the constructor, so each later registration sends the same name even if the
     * local host name changes.
     */
    private final String uniqueHostName;

    private AnalyticsAgentSyncConfiguration configuration;
    /**
     * Null until the first call to getRegistrationClient, which builds it and then reuses it for
     * every later sync.
     */
    private AgentRegistrationClient registrationClient;

    /**
     * Provides the ability to communicate with the Analytics collector web tier
     * for registration.
     *
     * @param configuration The AnalyticsAgentSyncConfiguration object provides the
     *                      configuration for the agent
     * @param agentTagManager The AgentTagManager which provides access to the current agent tags
     * @param agentHealthManager The AgentHealthManager which provides access to the current agent health
     * @param agentConfigurationState The AgentConfigurationState which holds onto the current configuration state
     * @param appInfo The application info for this agent
     */
    public RegistrationChannelManager(final AnalyticsAgentSyncConfiguration configuration,
                                      final AgentTagManager agentTagManager,
                                      final AgentHealthManager agentHealthManager,
                                      final AgentConfigurationState agentConfigurationState,
                                      final AppInfo appInfo)
    {
        super(agentConfigurationState, agentTagManager, agentHealthManager, configuration.getCustomerName(), configuration.getAccessKey());
        this.appInfo = appInfo;
        this.agentName = configuration.getAgentName();
        // Takes the configuration as an argument, so it does not depend on the field assigned on
        // the next line.
        this.uniqueHostName = getUniqueHostName(configuration);
        this.configuration = configuration;
        this.registrationClient = null;
    }

    /**
     * Returns the AgentRegistrationClient for the specified controller
     */
    protected AgentRegistrationClient getRegistrationClient()
    {
        // Because the client is built lazily, a bad controller URL surfaces on the first sync,
        // where the catch blocks log it and return false, and not in the constructor.
        if (registrationClient == null) {
            // URI.getPort returns -1 when the URL has no explicit port, and that value is passed
            // to the builder as it is.
            final URI syncUri = URI.create(configuration.getControllerUrl());

            log.info("Trust store being used for communication with the Controller [{}]", configuration.getTrustStorePath());
            // Applies proxy, trust store and both timeouts from the configuration, converting
            // durations to int milliseconds, and caps the pool at a single connection per route
            // and in total.
            registrationClient =
                DefaultAgentRegistrationClient
                    .builder(syncUri.getScheme(), syncUri.getHost(), syncUri.getPort())
                    .proxyConfig(configuration.getProxyHost(), configuration.getProxyPort(), configuration.getProxyUsername(), configuration.getProxyPassword())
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

    /**
     * Registers the agent with the controller and stores the assigned agent id
     * and enabled state.
     *
     * @return true for success, false for fail.
     */
    @Override
    public boolean sync()
    {
        try {
            final AgentRegistrationRequest request = makeAgentRegistrationRequest();
            // This call may build the client for the first time, so construction errors also land
            // in the catch blocks below.
            final AgentRegistrationResponse response = getRegistrationClient().register(getAuthAccount(), getAccessKey(), request);

            // A null response counts as failure and leaves the stored agent id and enabled flag
            // unchanged.
            if (response == null) {
                return false;
            }

            log.info("Analytics [{}]/[{}] agent registered and assigned agent id [{}]", request.getName(), request.getHostName(), response.getAgentId());
            final AgentConfigurationState agentConfigurationState = getAgentConfigurationState();
            // Both values are written only after a full non-null response, so an earlier failure
            // leaves the previous id and flag untouched.
            agentConfigurationState.setAgentId(response.getAgentId());
            agentConfigurationState.setEnabled(response.isEnabled());

        } catch (RestException e) {
            // RestException and ClientException go to the shared helper for a readable message.
            // Any other exception is logged with its stack trace. All three paths return false.
            ErrorMessageHelper.logFriendlyErrorMessage("registration", e);
            return false;
        } catch (ClientException e) {
            ErrorMessageHelper.logFriendlyErrorMessage("registration", e);
            return false;
        } catch (final Exception e) {
            log.error("Analytics agent failed to register with controller.", e);
            return false;
        }
        return true;
    }

    /**
     * Generates an agent registration request
     */
    private AgentRegistrationRequest makeAgentRegistrationRequest()
    {
        final AgentRegistrationRequest registrationRequest = new AgentRegistrationRequest();
        registrationRequest.setAgentRuntime(getJreVersion());
        registrationRequest.setHostName(uniqueHostName);
        registrationRequest.setName(agentName);
        final CalendarVersion calendarVersion = appInfo.getVersion();
        // The calendar version maps year to major, month to minor, iteration to point release and
        // build number to agent point release; for example, year 20 and month 4 become major 20
        // and minor 4.
        registrationRequest.setMajorVersion(calendarVersion.getYear());
        registrationRequest.setMinorVersion(calendarVersion.getMonth());
        registrationRequest.setPointRelease(calendarVersion.getIteration());
        registrationRequest.setAgentPointRelease(calendarVersion.getBuildNumber());
        // Throws IllegalStateException when no directory can be found, which aborts building the
        // request and makes sync return false.
        registrationRequest.setInstallDir(resolveInstallDir());
        registrationRequest.setAgentTags(getAgentTagManager().getCurrentAgentTags().getTags());
        registrationRequest.setAgentHealth(getAgentHealthManager().extractAgentHealth());
        return registrationRequest;
    }

    /**
     * Returns the unique host name
     */
    private String getUniqueHostName(final AnalyticsAgentSyncConfiguration configuration)
    {
        String hostName;
        // A non-blank configured name is used verbatim and is never simplified. A name made only
        // of whitespace counts as blank and falls through to the lookup.
        if (StringUtils.isNotBlank(configuration.getUniqueHostName())) {
            hostName = configuration.getUniqueHostName();
        } else {
            try {
                hostName = getLocalHostName();
                // Simplification applies only to the looked-up name, not to a configured one.
                if (configuration.isUseSimpleHostName()) {
                    hostName = simplifyHostname(hostName);
                }
            } catch (Throwable e) {
                // Catching Throwable means any lookup failure, including an unresolvable local
                // host, yields the fixed name "unknown" rather than failing construction.
                hostName = "unknown";
            }
        }
        return hostName;
    }

    /**
     * Will simplify the hostName to remove the domain name portion, will leave IP addresses as is.
     */
    @VisibleForTesting
    static String simplifyHostname(final String hostName)
    {
        if (InetAddresses.isInetAddress(hostName)) { // shouldn't strip IP addresses
            return hostName;
        }
        if (hostName.contains(".")) {
            // split takes a regex, so the dot is escaped; "host1.example.com" gives "host1".
            final String[] split = hostName.split("\\.");
            return split[0];
        }
        return hostName;
    }

    /**
     * Determines the install directory for the analytics-agent
     */
    @VisibleForTesting
    String resolveInstallDir()
    {
        // A configured install dir takes precedence; only null triggers the fallback to the code
        // location.
        String installDir = configuration.getInstallDir();
        if (installDir == null) {
            installDir = getInstallDirFromClassLocation();
        }
        // Throws IllegalStateException with this message when both the configuration and the code
        // location give null.
        Preconditions.checkState(installDir != null, "The install directory could not be found");
        return installDir;
    }

    /**
     * Returns the install directory based off of the URL location of this class
     */
    private String getInstallDirFromClassLocation()
    {
        // This is the URL path of the jar or class directory this class was loaded from, which can
        // contain percent-escapes.
        final String path = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        String libDir;
        try {
            // The URL path is percent-encoded; decoding turns "%20" into spaces and keeps a literal
            // "+" before a file path is built.
            libDir = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this branch is not reached in
            // practice.
            throw Throwables.propagate(e);
        }

        final Path libDirPath = IoHelper.createOsSpecificPath(libDir);
        if (libDirPath != null) {
            // getParent drops the last name element and is null for a root or single-element path,
            // which leads to the null return and the checkState failure in resolveInstallDir.
            final Path installDirPath = libDirPath.getParent();
            if (installDirPath != null) {
                return installDirPath.toString();
            }
        }
        return null;
    }

    /**
     * Get the Java version
     */
    private String getJreVersion()
    {
        // System.getProperty returns null when the property is unset; the check below maps a null
        // result to "unknown".
        String version = Sanitizer.sanitizeForDisplay(System.getProperty("java.version"));
        if (version == null) {
            version = "unknown";
        }
        return version;
    }

    /**
     * Returns the local host name
     *
     * @throws UnknownHostException
     */
    private static String getLocalHostName() throws UnknownHostException
    {
        // getHostName may do a reverse name lookup; a failure to resolve the local host surfaces
        // as UnknownHostException, caught in getUniqueHostName.
        return InetAddress.getLocalHost().getHostName();
    }
}
