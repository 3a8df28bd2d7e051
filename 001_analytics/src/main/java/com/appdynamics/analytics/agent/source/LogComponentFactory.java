/*
 * Holds the pipeline builder, the server registry and an optional publish stage URI. From these it
 * makes the source parts, passing itself to the sources and the watermark manager so that they can
 * later ask it for pipelines. createLogSource picks the source class by the configuration's class.
 * createPipeline appends the publish stage to whatever stages it is given.
 */
package com.appdynamics.analytics.agent.source;

import com.appdynamics.analytics.agent.source.syslog.SyslogSource;
import com.appdynamics.analytics.agent.source.syslog.SyslogSourceConfiguration;
import com.appdynamics.analytics.agent.source.tail.TailLogSource;
import com.appdynamics.analytics.agent.source.tail.TailLogSourceConfiguration;
import com.appdynamics.analytics.io.syslog.SyslogTcpMessageHandler;
import com.appdynamics.analytics.io.syslog.SyslogTcpServer;
import com.appdynamics.analytics.log.shared.dynamic.SyslogConfiguration;
import com.appdynamics.analytics.pipeline.framework.Pipeline;
import com.appdynamics.analytics.pipeline.framework.PipelineBuilder;
import com.appdynamics.analytics.pipeline.framework.PipelineConfiguration;
import com.appdynamics.analytics.pipeline.framework.PipelineStageConfiguration;
import com.appdynamics.common.io.server.Servers;
import com.google.common.net.HostAndPort;

import io.netty.handler.logging.LogLevel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;

/**
 * Makes the parts of the log sources: their registry, the watermark manager, each source by the kind of its
 * configuration, and the pipelines of the sources, each ending in the publishing stage named by its URI.
 */
public class LogComponentFactory {

    /**
     * The wildcard address, so the syslog server listens on every interface.
     */
    private static final String ANY_HOST = "0.0.0.0";

    private final PipelineBuilder pipelineBuilder;
    private final Servers servers;
    /**
     * When null, pipelines are built without a publishing stage.
     */
    @Nullable
    private final String publishStageUri;

    public LogComponentFactory(PipelineBuilder pipelineBuilder, Servers servers, @Nullable String publishStageUri) {
        this.pipelineBuilder = pipelineBuilder;
        this.servers = servers;
        this.publishStageUri = publishStageUri;
    }

    public LogSourceItems createLogSourceItems(int maxRunnableLogSources) {
        return new LogSourceItems(maxRunnableLogSources);
    }

    public LogWatermarkManager createLogWatermarkManager(LogSources logSources, ExecutorService executorService, String watermarkPath,
                                                         long watermarkPersistIntervalMillis) {
        // The factory passes itself, so the watermark manager uses the same builder and registry.
        return new LogWatermarkManager(logSources, this, executorService, watermarkPath, watermarkPersistIntervalMillis);
    }

    /**
     * A syslog source gets its TCP server here, bound at once and registered among the servers (and closed
     * again when the source's pipeline cannot be built); as the source, it takes a thread count of 0 as 1.
     */
    public LogSource createLogSource(LogSourceConfiguration configuration, ExecutorService executorService) {
        // Tail is checked before syslog; any other configuration class falls through to the
        // exception below.
        if (configuration instanceof TailLogSourceConfiguration) {
            return new TailLogSource((TailLogSourceConfiguration) configuration, this, executorService);
        }
        if (configuration instanceof SyslogSourceConfiguration) {
            SyslogConfiguration syslog = ((SyslogSourceConfiguration) configuration).getSyslogInputConfiguration().getSyslogConfiguration();
            // One boss thread and at least one worker: numThreads 0 gives 1 worker, 4 gives 4. The
            // charset is looked up by name, so an unknown name fails here, before anything is
            // registered.
            SyslogTcpServer server = new SyslogTcpServer(new SyslogTcpServer.Parameters<SyslogTcpMessageHandler>()
                    .setId(syslog.getServerId())
                    .setHostAndPort(HostAndPort.fromParts(ANY_HOST, syslog.getPort()))
                    .setNumBossThreads(1)
                    .setNumWorkerThreads(Math.max(1, syslog.getNumThreads()))
                    .setChannelOptions(new HashMap<>())
                    .setHandler(new SyslogTcpMessageHandler(Charset.forName(syslog.getCharset())))
                    .setLogLevel(LogLevel.DEBUG)
                    .validate());
            // Registered before the source is made, so the source's constructor can find it among
            // the servers.
            servers.add(server);
            try {
                return new SyslogSource(configuration, this, executorService, server, servers);
            } catch (RuntimeException e) {
                // On failure the server is closed and then unregistered by its id, leaving no
                // listener behind, and the original error is rethrown.
                server.close();
                servers.remove(server.getId());
                throw e;
            }
        }
        throw new IllegalArgumentException("Unknown kind of log source [" + configuration.getClass().getName() + "]");
    }

    public Pipeline<CharSequence> createPipeline(PipelineConfiguration configuration) {
        PipelineConfiguration withPublishing = configuration;
        if (publishStageUri != null) {
            // The stage list is copied, so the caller's configuration keeps its own stages. The
            // publish stage goes last and has no properties.
            List<PipelineStageConfiguration> stages = new ArrayList<>(configuration.getStages());
            stages.add(new PipelineStageConfiguration(publishStageUri, null));
            withPublishing = configuration.withStages(stages);
        }
        // Built from the extended configuration when a publish URI is set, otherwise from the one
        // given.
        return pipelineBuilder.build(withPublishing);
    }
}
