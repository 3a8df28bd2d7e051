/*
 * Listens for TCP connections with Netty until closed. The constructor creates a boss event loop
 * that accepts connections and a worker event loop for accepted ones, both with daemon threads
 * named from the id. It applies the channel options, logs server-channel events at the chosen
 * level and installs the given initializer on each accepted connection, then binds and blocks
 * until the bind completes. If any step fails, whichever loops exist are shut down before the
 * error is rethrown. close closes the listening channel and then shuts down both loops.
 */
package com.appdynamics.analytics.io.tcp;

import com.appdynamics.common.io.server.Server;
import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.configuration.Reader;
import com.appdynamics.common.util.exception.Exceptions;
import com.google.common.net.HostAndPort;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TcpServer<H extends ChannelInitializer<SocketChannel>> extends Server
{
    private final EventLoopGroup bossGroup;
    private final EventLoopGroup workerGroup;
    private final ChannelFuture channelFuture;

    public TcpServer(Parameters<H> parameters)
    {
        super(parameters.getId());

        log.info("Starting [{}]", parameters);

        EventLoopGroup bossGroup = null;
        EventLoopGroup workerGroup = null;
        ChannelFuture channelFuture = null;
        try {
            // Both groups are created inside the try, so a failure in either or in a later step
            // still releases whichever group was created.
            bossGroup = new NioEventLoopGroup(parameters.getNumBossThreads(), ConcurrencyHelper.newDaemonThreadFactory(parameters.getId() + "-boss-%d"));
            workerGroup = new NioEventLoopGroup(parameters.getNumWorkerThreads(), ConcurrencyHelper.newDaemonThreadFactory(parameters.getId() + "-worker-%d"));
            final ServerBootstrap bootstrap = new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class);
            for (final Map.Entry<ChannelOption<Object>,Object> entry : parameters.getChannelOptions().entrySet()) {
                // bootstrap.option applies to the listening server channel; accepted connections
                // would need childOption, which is not set here.
                bootstrap.option(entry.getKey(), entry.getValue());
            }
            // The LoggingHandler sits on the server channel and sees bind and accept events;
            // childHandler runs the given initializer once for each accepted connection.
            bootstrap
                .handler(new LoggingHandler(parameters.getLogLevel()))
                .childHandler(parameters.getHandler());
            final String host = parameters.getHostAndPort().getHost();
            // HostAndPort.getPort throws IllegalStateException when no port was given, and the
            // catch below then releases both event loops.
            final int port = parameters.getHostAndPort().getPort();
            channelFuture = bootstrap.bind(host, port);
            try {
                // sync rethrows a bind failure, for example a port already in use, so the server
                // never exists without a bound socket.
                channelFuture.sync();
            } catch (InterruptedException e) {
                throw Exceptions.rethrowAsRuntimeException(e);
            }
        } catch (Throwable t) {
            // release the event loops only when startup failed
            if (bossGroup != null) {
                bossGroup.shutdownGracefully();
            }
            if (workerGroup != null) {
                workerGroup.shutdownGracefully();
            }
            throw t;
        }

        this.bossGroup = bossGroup;
        this.workerGroup = workerGroup;
        this.channelFuture = channelFuture;

        log.info("Started [{}]", parameters);
    }

    public void close()
    {
        log.info("Stopping [{}]", getId());
        try {
            // Closing the listening channel stops new accepts; connections already accepted are
            // not closed here directly and belong to the worker loop shut down below.
            channelFuture.channel().close().sync();
        } catch (InterruptedException e) {
            log.warn("Thread was interrupted while waiting for channel close", e);
            Thread.currentThread().interrupt();
        }
        // shutdownGracefully returns without waiting, so boss and worker threads may still be
        // stopping after close returns.
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
        log.info("Stopped [{}]", getId());
    }

    /**
     * Unlike the client's Parameters, this is mutable and its setters return this, so a chain such
     * as setId then setNumBossThreads builds it step by step.
     */
    @Setter
    @Getter
    @ToString
    @Accessors(chain = true)
    public static class Parameters<H extends ChannelInitializer<SocketChannel>>
    {
        /** A unique ID for this server. The client can inspect this ID for precise control of the server lifecycle */
        @NotNull         private String id;
        /** The host and port to listen on */
        @NotNull         private HostAndPort hostAndPort;
        /** The number of boss threads, each with its own event loop and selector */
        @Min(1)          private int numBossThreads;
        /** The number of worker threads, each with its own event loop and selector */
        @Min(1)          private int numWorkerThreads;
        /** Options to configure the channel. See {@link io.netty.channel.ChannelConfig}. */
        @NotNull         private Map<ChannelOption<Object>,Object> channelOptions;
        /** The Netty pipeline producing a handler chain for each connection */
        @NotNull         private H handler;
        /** The log level for the Netty server-wide event log */
        @NotNull         private LogLevel logLevel;

        /**
         * Passes this object to Reader.validate and returns it, so it can end a setter chain.
         */
        public Parameters<H> validate()
        {
            Reader.validate(this);
            return this;
        }
    }
}
