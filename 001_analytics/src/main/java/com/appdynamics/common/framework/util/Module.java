package com.appdynamics.common.framework.util;

import com.google.common.reflect.TypeToken;
import com.google.inject.AbstractModule;

/**
 * A Guice module that the application creates from one entry of its configuration's module list: the entry's
 * URI names it and its configuration block is read into C. After the injector is built the module itself is
 * injected, so its @Inject methods and fields run.
 */
public abstract class Module<C> extends AbstractModule {

    private String uri;
    private C configuration;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public C getConfiguration() {
        return configuration;
    }

    public void setConfiguration(C configuration) {
        this.configuration = configuration;
    }

    /**
     * The configuration type C as this module's class fixes it.
     */
    public TypeToken<?> getConfigurationType() {
        return TypeToken.of(getClass()).resolveType(Module.class.getTypeParameters()[0]);
    }

    @Override
    public void configure() {
    }
}
