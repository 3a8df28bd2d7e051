/*
 * Finishes objects that were built outside Guice. inject fills their members, runs their
 * zero-argument @PostConstruct methods, starts the LifecycleAware ones and pushes each object onto
 * a stack. As a Managed object, its stop pops that stack, so objects are torn down in the reverse
 * of injection order. start does nothing, because each object is started when it is injected.
 */
package com.appdynamics.common.util.lifecycle;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import io.dropwizard.lifecycle.Managed;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

/**
 * Injects the members of objects that Guice did not create, runs their @PostConstruct methods and starts them
 * when they are {@link LifecycleAware}. On stop, in reverse order, it stops them and runs their @PreDestroy
 * methods.
 */
@Slf4j
@Singleton
public class LifecycleInjector implements Managed {

    private final Injector injector;
    /**
     * Used as a stack: push adds at the front and poll takes from the front, which gives last-in,
     * first-out teardown. Guarded by its own monitor.
     */
    private final Deque<Object> injected = new ArrayDeque<>();

    @Inject
    public LifecycleInjector(Injector injector) {
        this.injector = injector;
    }

    public Object inject(Object object) {
        injector.injectMembers(object);
        invokeAnnotated(object, PostConstruct.class);
        if (object instanceof LifecycleAware) {
            ((LifecycleAware) object).start();
        }
        // The object is recorded only after it has started, so if injection or start throws, stop
        // never sees it.
        synchronized (injected) {
            injected.push(object);
        }
        return object;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        while (true) {
            Object object;
            synchronized (injected) {
                // The lock is held only for the poll, so stop hooks run without it and inject is
                // not blocked meanwhile.
                object = injected.poll();
            }
            if (object == null) {
                return;
            }
            try {
                if (object instanceof LifecycleAware) {
                    ((LifecycleAware) object).stop();
                }
                invokeAnnotated(object, PreDestroy.class);
            } catch (RuntimeException e) {
                log.warn("Error occurred while stopping [{}]", object, e);
            }
        }
    }

    private static void invokeAnnotated(Object object, Class<? extends Annotation> annotation) {
        // Walks from the class up to, but not including, Object, so inherited annotated methods
        // also run, subclass ones first.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(annotation) && method.getParameterCount() == 0) {
                    method.setAccessible(true);
                    try {
                        method.invoke(object);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException("@" + annotation.getSimpleName() + " method [" + method
                                + "] failed", e.getCause());
                    }
                }
            }
        }
    }
}
