package com.appdynamics.common.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.command.AppShutdownTaskCommand;
import com.appdynamics.common.framework.util.Module;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.appdynamics.common.util.event.EventBuses;
import com.appdynamics.common.util.health.ConsolidatedHealthCheck;
import com.appdynamics.common.util.health.SimpleHealthCheck;
import com.appdynamics.common.util.lifecycle.LifecycleAware;
import com.appdynamics.common.util.lifecycle.LifecycleInjector;
import com.codahale.metrics.health.HealthCheck;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.validation.constraints.NotBlank;

import lombok.Data;

import org.junit.jupiter.api.Test;

class AppTest {

    static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    @Test
    void modulesOfTheConfigurationAreCreatedInjectedStartedAndStopped() throws Exception {
        EVENTS.clear();
        new App("probe-app").run("server");
        assertEquals(List.of("selfStart probe:one hello 21.4.2.1234", "postConstruct true", "start"), EVENTS);

        File idFile = new File("probe-app.id");
        Properties id = new Properties();
        try (InputStream in = new FileInputStream(idFile)) {
            id.load(in);
        }
        HttpURLConnection health = (HttpURLConnection) new URL(id.getProperty("adminUrl") + "/healthcheck").openConnection();
        assertEquals(500, health.getResponseCode());
        assertTrue(new String(health.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).contains("[probe:one: greeting hello]"));

        new AppShutdownTaskCommand().execute(new Arguments(new String[]{idFile.getPath()}));
        long deadline = System.currentTimeMillis() + 10_000;
        while (idFile.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertFalse(idFile.exists());
        assertEquals(List.of("stop", "preDestroy"), EVENTS.subList(3, EVENTS.size()));
    }

    @Test
    void anInvalidModuleConfigurationStopsTheStartWithItsFault() {
        ConfigurationException e = assertThrows(ConfigurationException.class, () -> new App("probe-app").run("server", "probe-app-invalid.yml"));
        assertTrue(e.getMessage().contains("greeting") && e.getMessage().contains("must not be blank"), e.getMessage());
        assertFalse(new File("probe-app.id").exists());
    }

    @Data
    public static class ProbeConfiguration {
        @NotBlank
        private String greeting;
    }

    public static class ProbeModule extends Module<ProbeConfiguration> {

        @Inject
        void selfStart(LifecycleInjector lifecycleInjector, ConsolidatedHealthCheck healthCheck, AppInfo appInfo) {
            EVENTS.add("selfStart " + getUri() + " " + getConfiguration().getGreeting() + " " + appInfo.getVersion());
            lifecycleInjector.inject(new Part());
            healthCheck.register(new SimpleHealthCheck(getUri()) {
                @Override
                public HealthCheck.Result check() {
                    return HealthCheck.Result.unhealthy("greeting " + getConfiguration().getGreeting());
                }
            });
        }
    }

    static class Part implements LifecycleAware {

        @Inject
        private EventBuses eventBuses;

        @PostConstruct
        void init() {
            EVENTS.add("postConstruct " + (eventBuses != null));
        }

        @Override
        public void start() {
            EVENTS.add("start");
        }

        @Override
        public void stop() {
            EVENTS.add("stop");
        }

        @PreDestroy
        void destroy() {
            EVENTS.add("preDestroy");
        }
    }
}
