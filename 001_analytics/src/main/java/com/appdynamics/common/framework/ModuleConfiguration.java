package com.appdynamics.common.framework;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * One entry of the application's module list: the module's URI, its class (a
 * {@link com.appdynamics.common.framework.util.Module}) and its configuration block.
 */
@Data
public class ModuleConfiguration {

    @NotBlank
    private String uri;
    @NotBlank
    private String className;
    private Object configuration;
}
