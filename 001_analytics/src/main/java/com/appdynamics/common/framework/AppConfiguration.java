package com.appdynamics.common.framework;

import io.dropwizard.Configuration;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * The application's YAML configuration: Dropwizard's server and logging blocks, the application's version
 * (year.month.iteration.build) and the modules it is made of.
 */
@Getter
@Setter
public class AppConfiguration extends Configuration {

    @NotNull
    private String version = "0.0.0.0";
    @Valid
    @NotNull
    private List<ModuleConfiguration> modules = new ArrayList<>();
}
