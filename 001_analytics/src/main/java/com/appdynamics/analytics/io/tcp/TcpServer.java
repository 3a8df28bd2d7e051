/*
 * Runs a Netty TCP server bound to one host and port, with the per-connection pipeline supplied as
 * a ChannelInitializer of type H. The constructor creates a boss group that accepts connections
 * and a worker group that serves them. It applies the options from Parameters to the listening
 * channel, installs a logging handler there and the given initializer for each accepted
 * connection, then blocks until the bind completes. close undoes this by closing the listening
 * channel and then shutting both groups down.
 */
package com.appdynamics.analytics.io.tcp;

import com.appdynamics.common.io.server.Server;
import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.configuration.CommonReader;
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
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TcpServer<H extends ChannelInitializer<SocketChannel>>
    extends Server {

  /**
   * Boss threads accept connections; worker threads run the pipelines of accepted connections.
   */
  private final EventLoopGroup bossGroup;
  private final EventLoopGroup workerGroup;
  private final ChannelFuture channelFuture;

  public TcpServer(Parameters<H> parameters) {
    super(parameters.getId());
    log.info("Starting [{}]", parameters);
    // Locals, so the catch below can shut down whichever groups were created before a failure.
    EventLoopGroup bossGroup = null, workerGroup = null;
    ChannelFuture channelFuture = null;
    try {
      bossGroup = new NioEventLoopGroup(parameters.getNumBossThreads(),
          ConcurrencyHelper.newDaemonThreadFactory(parameters.getId() +
                                                   "-boss-%d"));
      workerGroup = new NioEventLoopGroup(parameters.getNumWorkerThreads(),
          ConcurrencyHelper.newDaemonThreadFactory(parameters.getId() +
                                                   "-worker-%d"));
      ServerBootstrap bootstrap = new ServerBootstrap()
          .group(bossGroup, workerGroup)
          .channel(NioServerSocketChannel.class);
      for (Map.Entry<ChannelOption<Object>, Object> entry :
          parameters.getChannelOptions().entrySet()) {
        // option settings apply to the listening channel only, not to accepted connections.
        bootstrap.option(entry.getKey(), entry.getValue());
      }
      // The LoggingHandler sees events of the listening channel at the configured level. The
      // single handler instance from the parameters initializes every accepted connection.
      bootstrap.handler(new LoggingHandler(parameters.getLogLevel()))
          .childHandler(parameters.getHandler());
      String host = parameters.getHostAndPort().getHost();
      int port = parameters.getHostAndPort().getPort();
      channelFuture = bootstrap.bind(host, port);
      try {
        // Waits for the bind; sync rethrows a bind failure, such as a port already in use, and the
        // catch below then shuts both groups down.
        channelFuture.sync();
      } catch (InterruptedException e) {
        throw Exceptions.rethrowAsRuntimeException(e);
      }
    } catch (Throwable t) {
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

  public void close() {
    log.info("Stopping [{}]", getId());
    try {
      // Closing the listening channel first stops new connections before the event loops go away.
      this.channelFuture.channel().close().sync();
    } catch (InterruptedException e) {
      log.warn("Thread was interrupted while waiting for channel close", e);
      // Restores the interrupt flag but still shuts both groups down.
      Thread.currentThread().interrupt();
    }
    this.bossGroup.shutdownGracefully();
    this.workerGroup.shutdownGracefully();
    log.info("Stopped [{}]", getId());
  }

  @Getter
  @ToString
  public static class Parameters<H extends ChannelInitializer<SocketChannel>> {

    @NotNull
    private String id;
    @NotNull
    private HostAndPort hostAndPort;
    @Min(1)
    private int numBossThreads;
    @Min(1)
    private int numWorkerThreads;
    @NotNull
    private Map<ChannelOption<Object>, Object> channelOptions;
    @NotNull
    private H handler;
    @NotNull
    private LogLevel logLevel;

    public Parameters<H> setId(String id) {
      this.id = id;
      return this;
    }

    public Parameters<H> setHostAndPort(HostAndPort hostAndPort) {
      this.hostAndPort = hostAndPort;
      return this;
    }

    public Parameters<H> setNumBossThreads(int numBossThreads) {
      this.numBossThreads = numBossThreads;
      return this;
    }

    public Parameters<H> setNumWorkerThreads(int numWorkerThreads) {
      this.numWorkerThreads = numWorkerThreads;
      return this;
    }

    public Parameters<H> setChannelOptions(
        Map<ChannelOption<Object>, Object> channelOptions) {
      this.channelOptions = channelOptions;
      return this;
    }

    public Parameters<H> setHandler(H handler) {
      this.handler = handler;
      return this;
    }

    public Parameters<H> setLogLevel(LogLevel logLevel) {
      this.logLevel = logLevel;
      return this;
    }

    public Parameters<H> validate() {
      CommonReader.validate(this);
      return this;
    }
  }
}
