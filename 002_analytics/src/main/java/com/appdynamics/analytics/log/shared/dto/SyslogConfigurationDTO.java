/*
 * Holds a syslog listener's port, protocol and charset as a Jackson-mapped source DTO, with
 * bean-validation limits on each field and unknown JSON properties ignored; its source key is
 * built from port and protocol.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.nio.charset.StandardCharsets;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyslogConfigurationDTO extends SourceConfigurationDTO {
    @Range(min=0, max=65535)
    int port;
    @NotNull
    Protocol protocol;

    @NotNull
    String charset = StandardCharsets.UTF_8.name();

    public SyslogConfigurationDTO(Protocol protocol) {
        // Port defaults to 514 when only the protocol is given, and charset keeps its UTF-8
        // default.
        this(514, protocol);
    }

    public SyslogConfigurationDTO(int port, Protocol protocol) {
        this.port = port;
        this.protocol = protocol;
    }

    @Override
    public String getSource() {
        // Joins port and protocol with a hyphen; for example, port 514 with TCP gives "514-TCP".
        return String.format("%s-%s", getPort(), getProtocol());
    }

    public static enum Protocol {
        TCP
    }
}
