package com.appdynamics.common.executor.command;

import lombok.Getter;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.Option;

@Getter
public class GenericStartOptions extends AppStartOptions {

    @Argument(metaVar = "CONFIG.yml", usage = "the application's YAML configuration")
    private String yml;

    @Option(name = "-p", metaVar = "FILE.properties", usage = "the application's properties")
    private String properties;
}
