/*
 * Builds the Netty pipeline for each accepted syslog TCP connection and hands every decoded
 * message to one listener shared by all connections. Bytes are split into frames at NUL or line
 * delimiters and decoded to strings in the configured charset. Each string then goes to the
 * listener held in an atomic reference. While no listener is set, messages are not handled here
 * and pass on down the pipeline.
 */
package com.appdynamics.analytics.io.syslog;

import com.appdynamics.common.util.misc.Listenable;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;

@Slf4j
public class SyslogTcpMessageHandler
    extends ChannelInitializer<SocketChannel>
    implements Listenable<SyslogMessageListener> {

  /**
   * Longest frame, in bytes, that the frame decoder accepts; a longer one raises an error, which
   * closes the connection through exceptionCaught.
   */
  public static final int DEFAULT_MAX_INCOMING_MSG_LENGTH = 3072;

  /**
   * Atomic so listeners can be swapped from other threads while event-loop threads read it for
   * each message.
   */
  private final AtomicReference<SyslogMessageListener> listenerRef =
      new AtomicReference<>();
  private final int maxIncomingMessageLength;
  private final ByteBuf[] delimiters;
  private final Charset charset;

  public SyslogTcpMessageHandler() {
    this(StandardCharsets.UTF_8);
  }

  public SyslogTcpMessageHandler(Charset charset) {
    // Defaults: frames of up to 3072 bytes, ending at either a NUL byte or a line break.
    this(DEFAULT_MAX_INCOMING_MSG_LENGTH,
         ArrayUtils.addAll(Delimiters.nulDelimiter(),
                           Delimiters.lineDelimiter()),
         charset);
  }

  public SyslogTcpMessageHandler(int maxIncomingMessageLength,
                                 ByteBuf[] delimiters,
                                 Charset charset) {
    this.maxIncomingMessageLength = maxIncomingMessageLength;
    this.delimiters = delimiters;
    this.charset = charset;
  }

  @Override
  public SyslogMessageListener getListener() {
    return this.listenerRef.get();
  }

  @Override
  public void setListener(SyslogMessageListener listener) {
    this.listenerRef.set(listener);
  }

  @Override
  public boolean compareAndSetListener(SyslogMessageListener expectedListener,
                                       SyslogMessageListener newListener) {
    return this.listenerRef.compareAndSet(expectedListener, newListener);
  }

  @Override
  protected void initChannel(SocketChannel ch)
      throws Exception {
    ChannelPipeline p = ch.pipeline();
    // Fresh decoder instances per channel, because frame decoding keeps partial data for each
    // connection; this initializer object itself serves every channel.
    p.addLast(new DelimiterBasedFrameDecoder(this.maxIncomingMessageLength,
                                             this.delimiters));
    p.addLast(new StringDecoder(this.charset));
    p.addLast(new StringEncoder(this.charset));
    p.addLast(new SimpleChannelInboundHandler<String>() {
      @Override
      public boolean acceptInboundMessage(Object msg)
          throws Exception {
        SyslogMessageListener listener = listenerRef.get();
        // Returning false makes the handler pass the message to the next handler instead of
        // calling channelRead0.
        return listener != null && super.acceptInboundMessage(msg);
      }

      @Override
      protected void channelRead0(ChannelHandlerContext ctx,
                                  String msg)
          throws Exception {
        log.trace("Server received [{}]", msg);
        // Read again because the listener may have been cleared after acceptInboundMessage checked
        // it.
        SyslogMessageListener listener = listenerRef.get();
        if (listener != null) {
          listener.onMessage(msg);
        }
      }

      @Override
      public void exceptionCaught(ChannelHandlerContext ctx,
                                  Throwable cause) {
        log.error("Error occurred", cause);
        // Any error, an oversized frame included, drops the connection.
        ctx.close();
      }
    });
  }
}
