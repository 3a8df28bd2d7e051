package com.appdynamics.common.executor.command;

import lombok.Getter;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.Option;

@Getter
public class GenericStartOptions extends AppStartOptions {

    @Argument(metaVar = "CONFIG.yml", usage = "the application's YAML configuration")
    private String yml;

    private String properties;

    /**
     * The first -p wins, so the caller's comes before a default appended after it (AgentStartCommand).
     */
    @Option(name = "-p", metaVar = "FILE.properties", usage = "the application's properties")
    private void setProperties(String properties) {
        if (this.properties == null) {
            this.properties = properties;
        }
    }
}
