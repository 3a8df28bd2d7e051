/*
 * Opens one outbound TCP connection with Netty and keeps it until close. The constructor builds a
 * worker event loop group, applies the channel options and handler from Parameters, and connects,
 * blocking until the connect finishes. getChannel then exposes the connected channel to callers.
 * close shuts the channel down first and then the group.
 */
package com.appdynamics.analytics.io.tcp;

import com.appdynamics.common.util.concurrent.ConcurrencyHelper;
import com.appdynamics.common.util.configuration.CommonReader;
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

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TcpClient
    implements Item<String>, AutoCloseable {

  private final String id;
  private final EventLoopGroup workerGroup;
  private final ChannelFuture channelFuture;

  public TcpClient(Parameters parameters) {
    this.id = parameters.getId();
    log.info("Starting [{}]", parameters);
    // Held in locals until construction succeeds, so the catch below can release a partly built
    // group and the final fields are assigned once.
    EventLoopGroup workerGroup = null;
    ChannelFuture channelFuture = null;
    try {
      workerGroup = new NioEventLoopGroup(parameters.getNumWorkerThreads(),
          ConcurrencyHelper.newDaemonThreadFactory(parameters.getId() +
                                                   "-worker-%d"));
      Bootstrap bootstrap = new Bootstrap()
          .group(workerGroup)
          .channel(NioSocketChannel.class);
      for (Map.Entry<ChannelOption<Object>, Object> entry :
          parameters.getChannelOptions().entrySet()) {
        bootstrap.option(entry.getKey(), entry.getValue());
      }
      bootstrap.handler(parameters.getHandler());
      String host = parameters.getHostAndPort().getHost();
      int port = parameters.getHostAndPort().getPort();
      channelFuture = bootstrap.connect(host, port);
      try {
        // Blocks until connected; sync rethrows the cause of a failed connect, and the catch below
        // then shuts the group down.
        channelFuture.sync();
      } catch (InterruptedException e) {
        // An interrupt while waiting ends construction with an exception.
        throw Exceptions.rethrowAsRuntimeException(e);
      }
    } catch (Throwable t) {
      if (workerGroup != null) {
        workerGroup.shutdownGracefully();
      }
      // Only unchecked throwables can reach here, since the try block throws no checked
      // exceptions, so the constructor needs no throws clause.
      throw t;
    }
    this.workerGroup = workerGroup;
    this.channelFuture = channelFuture;
    log.info("Started [{}]", parameters);
  }

  @Override
  public String getId() {
    return this.id;
  }

  public Channel getChannel() {
    return this.channelFuture.channel();
  }

  @Override
  public void close() {
    log.info("Stopping [{}]", getId());
    try {
      this.channelFuture.channel().close().sync();
    } catch (InterruptedException e) {
      log.warn("Thread was interrupted while waiting for channel close", e);
      // Restores the interrupt flag and still goes on to shut down the worker group.
      Thread.currentThread().interrupt();
    }
    this.workerGroup.shutdownGracefully();
    log.info("Stopped [{}]", getId());
  }

  @Getter
  @ToString
  @Builder
  public static class Parameters {

    @NotNull
    private final String id;
    @NotNull
    private final HostAndPort hostAndPort;
    @Min(1)
    private final int numWorkerThreads;
    @NotNull
    private final Map<ChannelOption<Object>, Object> channelOptions;
    @NotNull
    private final ChannelInitializer<SocketChannel> handler;

    /**
     * Passes this object to CommonReader.validate and returns it, so a builder chain can end with
     * validate.
     */
    public Parameters validate() {
      CommonReader.validate(this);
      return this;
    }
  }
}
