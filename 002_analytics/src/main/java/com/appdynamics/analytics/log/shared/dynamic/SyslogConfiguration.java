/*
 * Describes a syslog source: a port that defaults to 514, a required protocol, a thread count of
 * at least 1 and a charset that defaults to UTF-8; unknown JSON fields are ignored.
 */
package com.appdynamics.analytics.log.shared.dynamic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.nio.charset.StandardCharsets;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Range;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyslogConfiguration implements SourceConfiguration {

  public static final int DEFAULT_NUM_THREADS= 1;
  @Range(min= 0L, max = 65535L)
  int port = 514;
  @NotNull
  Protocol protocol;
  @Min(1L)
  int numThreads = DEFAULT_NUM_THREADS;

  @NotNull
  String charset = StandardCharsets.UTF_8.name();

  public boolean isTypeSyslog() {
    return true;
  }

  public String getServerId() {
    // For example, TCP on port 514 gives "syslog-tcp-514"; a null protocol throws
    // NullPointerException here.
    return String.format("syslog-%s-%d", protocol.toString().toLowerCase(), port);
  }

  public static enum Protocol {
    TCP
  }
}
