/*
 * Opens one outbound TCP connection with Netty and keeps it open until close. The constructor
 * creates a worker event loop with daemon threads named from the id and applies each channel
 * option and the given pipeline initializer. It then connects and blocks until the connect attempt
 * finishes. On any failure it shuts the event loop down and rethrows. After construction,
 * getChannel exposes the connected channel, and close closes it, waits, then shuts the loop down.
 */
package com.appdynamics.analytics.io.tcp;

import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.configuration.Reader;
import com.appdynamics.common.util.exception.Exceptions;
import com.appdynamics.common.util.item.Item;
import com.google.common.net.HostAndPort;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TcpClient implements Item<String>, AutoCloseable
{
    @Getter private final String id;

    private final EventLoopGroup workerGroup;
    /**
     * The constructor waited for this connect future to succeed, so its channel is connected once
     * the object exists.
     */
    private final ChannelFuture channelFuture;

    public TcpClient(Parameters parameters)
    {
        id = parameters.getId();

        log.info("Starting [{}]", parameters);

        EventLoopGroup workerGroup = null;
        ChannelFuture channelFuture = null;
        try {
            // Created first so the catch block can release it if any later step fails.
            workerGroup = new NioEventLoopGroup(parameters.getNumWorkerThreads(), ConcurrencyHelper.newDaemonThreadFactory(parameters.getId() + "-worker-%d"));
            final Bootstrap bootstrap = new Bootstrap().group(workerGroup).channel(NioSocketChannel.class);
            // The raw ChannelOption<Object> key type lets values of any type be set without casts.
            for (final Map.Entry<ChannelOption<Object>,Object> entry : parameters.getChannelOptions().entrySet()) {
                bootstrap.option(entry.getKey(), entry.getValue());
            }
            bootstrap.handler(parameters.getHandler());
            final String host = parameters.getHostAndPort().getHost();
            // HostAndPort.getPort throws IllegalStateException when no port was given, and the
            // catch below then releases the event loop.
            final int port = parameters.getHostAndPort().getPort();
            channelFuture = bootstrap.connect(host, port);
            try {
                // sync blocks until the connect completes and rethrows its failure, such as a
                // refused connection, so the constructor never returns with an unconnected
                // channel.
                channelFuture.sync();
            } catch (InterruptedException e) {
                throw Exceptions.rethrowAsRuntimeException(e);
            }
        } catch (Throwable t) {
            // release the event loop only when startup failed
            if (workerGroup != null) {
                workerGroup.shutdownGracefully();
            }
            // Rethrowing a Throwable compiles here because the try body can only throw unchecked
            // exceptions once InterruptedException is handled.
            throw t;
        }

        this.workerGroup = workerGroup;
        this.channelFuture = channelFuture;

        log.info("Started [{}]", parameters);
    }

    public Channel getChannel()
    {
        return channelFuture.channel();
    }

    @Override
    public void close()
    {
        log.info("Stopping [{}]", getId());
        try {
            // Waits for the channel to finish closing before shutting down the event loop that
            // runs its close handling.
            channelFuture.channel().close().sync();
        } catch (InterruptedException e) {
            log.warn("Thread was interrupted while waiting for channel close", e);
            // Restores the interrupt flag after logging, and the event loop is still shut down
            // below.
            Thread.currentThread().interrupt();
        }
        // shutdownGracefully returns without waiting for termination, so worker threads may still
        // be stopping after close returns.
        workerGroup.shutdownGracefully();
        log.info("Stopped [{}]", getId());
    }

    /**
     * The all-args constructor is package-level, so code outside the package creates instances
     * through builder().
     */
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Getter
    @ToString
    @Builder
    public static class Parameters
    {
        /** A unique ID for this client. The caller can inspect this ID for precise control of the client lifecycle */
        @NotNull         private final String id;
        /** The host and port to connect to */
        @NotNull         private final HostAndPort hostAndPort;
        /** The number of worker threads, each with its own event loop and selector */
        @Min(1)          private final int numWorkerThreads;
        /** Options to configure the channel. See {@link io.netty.channel.ChannelConfig}. */
        @NotNull         private final Map<ChannelOption<Object>,Object> channelOptions;
        /** The Netty pipeline producing a handler chain for each connection */
        @NotNull         private final ChannelInitializer<SocketChannel> handler;

        /**
         * Returns this so it can be chained after build().
         */
        public Parameters validate()
        {
            Reader.validate(this);
            return this;
        }
    }
}
