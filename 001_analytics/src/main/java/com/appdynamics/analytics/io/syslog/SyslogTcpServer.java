/*
 * TCP server for syslog traffic whose listener methods forward to the handler given in the
 * parameters. A listener set here therefore receives messages from every connection the server
 * accepts. Registrations are logged at debug level.
 */
package com.appdynamics.analytics.io.syslog;

import com.appdynamics.analytics.io.tcp.TcpServer;
import com.appdynamics.common.util.misc.Listenable;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SyslogTcpServer
    extends TcpServer<SyslogTcpMessageHandler>
    implements Listenable<SyslogMessageListener> {

  private final Listenable<SyslogMessageListener> listenable;

  public SyslogTcpServer(Parameters<SyslogTcpMessageHandler> parameters) {
    super(parameters);
    // Same object the base class installs as the initializer of accepted connections.
    this.listenable = parameters.getHandler();
  }

  @Override
  public SyslogMessageListener getListener() {
    return this.listenable.getListener();
  }

  @Override
  public void setListener(SyslogMessageListener listener) {
    log.debug("Registered listener [{}]", listener);
    this.listenable.setListener(listener);
  }

  @Override
  public boolean compareAndSetListener(SyslogMessageListener expectedListener,
                                       SyslogMessageListener newListener) {
    // Succeeds only if the handler still holds expectedListener.
    boolean success = this.listenable
        .compareAndSetListener(expectedListener, newListener);
    log.debug("Attempt to register listener [{}] {}", newListener,
              success ? "succeeded" : "failed");
    return success;
  }
}
