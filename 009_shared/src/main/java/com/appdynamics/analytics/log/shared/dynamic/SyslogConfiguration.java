/*
 * Settings for a syslog source, read from JSON with unknown keys ignored; validation keeps the
 * port within 0..65535, requires a protocol and a charset, and needs at least one thread.
 */
package com.appdynamics.analytics.log.shared.dynamic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.nio.charset.StandardCharsets;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyslogConfiguration implements SourceConfiguration
{

    public static final int DEFAULT_NUM_THREADS = 1;

    public enum Protocol
    {
        TCP
    }

    @Range(min = 0, max = 65535)
    int port = 514;
    @NotNull
    Protocol protocol;
    @Min(1)
    int numThreads = DEFAULT_NUM_THREADS;
    @NotNull
    String charset = StandardCharsets.UTF_8.name();

    public boolean isTypeSyslog()
    {
        return true;
    }

    /**
     * Builds the id from protocol and port, so TCP on 514 gives "syslog-tcp-514"; protocol must be
     * set, or the toString call throws a NullPointerException.
     */
    public String getServerId() {
        return String.format("syslog-%s-%d", protocol.toString().toLowerCase(), port);
    }


}
