/*
 * Supports agent tests in two ways: building the agent's modules in process from a configuration
 * string, or producing the shipped configuration and system-property overrides for an agent
 * started on its own. Static helpers start an EventsServiceStub with the log type registered, read
 * its messages back through short-lived NioAnalyticsClient instances, poll for a condition, and
 * write job files. An instance owns an injector and a lifecycle: the constructor injects the
 * lifecycle into each agent module, and close stops it and then closes all servers.
 */
package com.appdynamics.analytics.agent;

import com.appdynamics.analytics.shared.rest.client.eventservice.NioAnalyticsClient;
import com.appdynamics.common.framework.App;
import com.appdynamics.common.framework.AppInfo;
import com.appdynamics.common.framework.ModuleConfiguration;
import com.appdynamics.common.framework.util.Module;
import com.appdynamics.common.framework.version.CalendarVersion;
import com.appdynamics.common.io.server.Servers;
import com.appdynamics.common.util.configuration.ConfigurationHelper;
import com.appdynamics.common.util.lifecycle.LifecycleInjector;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.google.inject.Guice;
import com.google.inject.Injector;

import io.dropwizard.setup.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.EventsServiceStub;

/**
 * The agent's modules as the shipped configuration lists them, wired as the application wires them but
 * without its web server, with the events-service stand-in; or the shipped configuration itself, pointed
 * at a job directory, a watermark directory and the stand-in.
 */
public final class AgentFixture implements AutoCloseable {

    /**
     * Shared by all helpers: the stub is built with KEY, configuration puts KEY in place of the
     * shipped access key, and messages reads EVENT_TYPE events of ACCOUNT.
     */
    public static final String ACCOUNT = "customer1";
    public static final String KEY = "test-key";
    public static final String EVENT_TYPE = "log";
    private static final ObjectMapper YAML = new ObjectMapper(new YAMLFactory());

    /**
     * Created with the instance, so prepare sees it before any module exists.
     */
    public final Environment environment = new Environment("analytics-agent");
    public final Injector injector;
    private final LifecycleInjector lifecycle;

    /**
     * The shipped configuration with the events service at the URL, the jobs of jobDirectory and the
     * watermarks in watermarkPath.
     */
    public static String configuration(String url, Path jobDirectory, Path watermarkPath) throws IOException {
        ConfigurationHelper.loadProperties("analytics-agent.properties");
        // Reads the shipped YAML from the classpath; if the resource is absent, in is null and
        // readAllBytes throws NullPointerException.
        try (InputStream in = AgentFixture.class.getClassLoader().getResourceAsStream("analytics-agent.yml")) {
            // Each replace swaps every exact occurrence, and a setting whose text differs stays as
            // shipped without error; for example, with jobDirectory /tmp/j the line becomes
            // "jobDirectory: /tmp/j".
            return new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("http://localhost:9080", url)
                    .replace("accessKey: changeme", "accessKey: " + KEY)
                    .replace("jobDirectory: jobs", "jobDirectory: " + jobDirectory)
                    .replace("watermarkPath: watermarks", "watermarkPath: " + watermarkPath);
        }
    }

    /**
     * Points the shipped configuration, as the started agent reads it, at the events service, the job
     * directory and the watermark directory, through "dw." system properties; returns their names.
     */
    public static List<String> overrideShipped(String url, Path jobDirectory, Path watermarkPath) throws IOException {
        List<String> names = new ArrayList<>();
        // Parses the substituted text, so the values set below are read back per module index.
        JsonNode modules = YAML.readTree(configuration(url, jobDirectory, watermarkPath)).get("modules");
        for (int i = 0; i < modules.size(); i++) {
            String uri = modules.get(i).get("uri").asText();
            for (String key : List.of("url", "accessKey", "jobDirectory", "watermarkPath")) {
                // Only keys present in the eventService:client and log:sources modules are set;
                // for example, if module 2 is eventService:client with a url,
                // dw.modules[2].configuration.url gets the substituted URL.
                if ((uri.equals("eventService:client") || uri.equals("log:sources")) && modules.get(i).get("configuration").has(key)) {
                    String name = "dw.modules[" + i + "].configuration." + key;
                    System.setProperty(name, modules.get(i).get("configuration").get(key).asText());
                    names.add(name);
                }
            }
        }
        // Port 0 on both connectors lets the started agent bind free ports.
        for (String name : List.of("dw.server.applicationConnectors[0].port", "dw.server.adminConnectors[0].port")) {
            System.setProperty(name, "0");
            names.add(name);
        }
        // The properties stay set in this JVM; the returned names let a caller clear them
        // afterwards.
        return names;
    }

    public AgentFixture(String configuration) throws Exception {
        this(configuration, environment -> { });
    }

    /**
     * @param prepare sees the environment before the modules start
     */
    public AgentFixture(String configuration, Consumer<Environment> prepare) throws Exception {
        // Runs before any module is created or the injector is built.
        prepare.accept(environment);
        List<com.google.inject.Module> modules = new ArrayList<>();
        List<Module<?>> agentModules = new ArrayList<>();
        for (JsonNode entry : YAML.readTree(configuration).get("modules")) {
            // Binds each entry to ModuleConfiguration and creates its module, keeping the
            // configuration's order.
            agentModules.add(App.createModule(YAML.treeToValue(entry, ModuleConfiguration.class)));
        }
        modules.addAll(agentModules);
        // The platform module follows the agent modules and supplies the environment and a fixed
        // app info.
        modules.add(App.platform(environment, new AppInfo("analytics-agent", CalendarVersion.parse("0.0.0.0"))));
        injector = Guice.createInjector(modules);
        // Lifecycle injection needs the finished injector, and walks the agent modules in
        // configuration order.
        lifecycle = injector.getInstance(LifecycleInjector.class);
        for (Module<?> module : agentModules) {
            lifecycle.inject(module);
        }
    }

    public <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }

    @Override
    public void close() {
        // Stops the modules before closing the servers.
        lifecycle.stop();
        get(Servers.class).closeAll();
    }

    /**
     * The stand-in on the port (0 for a free one) with the log event type registered.
     */
    public static EventsServiceStub eventsService(int port) throws Exception {
        EventsServiceStub service = new EventsServiceStub(port, KEY);
        try (NioAnalyticsClient client = client(service)) {
            // get() waits until the registration finishes, so the type exists before the stub is
            // returned.
            client.registerEventType(ACCOUNT, KEY, EVENT_TYPE, "{\"schema\":{\"message\":\"string\"}}").get();
        }
        return service;
    }

    public static NioAnalyticsClient client(EventsServiceStub service) {
        // Each call builds a new plain-HTTP client to localhost on the stub's port; the caller
        // must close it.
        return NioAnalyticsClient.builder("http", "localhost", service.getPort()).build();
    }

    /**
     * The messages of the log events the stand-in holds.
     */
    public static List<String> messages(EventsServiceStub service) {
        // The empty filter sets no field values.
        return messages(service, "{}");
    }

    /**
     * The messages of the log events whose fields have the values of the filter (JSON).
     */
    public static List<String> messages(EventsServiceStub service, String filter) {
        List<String> messages = new ArrayList<>();
        try (NioAnalyticsClient client = client(service)) {
            // Takes each hit's message as text; a hit without a message field makes get return
            // null and throws NullPointerException.
            for (JsonNode hit : new ObjectMapper().readTree(client.searchEvents(ACCOUNT, KEY, EVENT_TYPE, filter)).get("hits")) {
                messages.add(hit.get("message").asText());
            }
        } catch (IOException e) {
            // Rethrows unchecked, so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
        return messages;
    }

    public static void await(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 100 ms for up to 15 seconds; the condition is checked again after each
        // sleep, so one that turns true at 14.95 seconds still passes.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Waited in vain for " + what);
            }
            Thread.sleep(100);
        }
    }

    public static Path jobFile(Path jobDirectory, String id, String yaml) throws IOException {
        Files.createDirectories(jobDirectory);
        // Creates missing directories, then writes id.job, replacing any existing file, and
        // returns its path.
        return Files.writeString(jobDirectory.resolve(id + ".job"), yaml);
    }

    public static String tailJob(Path logDirectory, String nameGlob) {
        // For example, tailJob(/tmp/logs, "*.log") yields a version 1 file source with path
        // '/tmp/logs', nameGlob '*.log' and field sourceType test.
        return "version: 1\nsource: {type: file, path: '" + logDirectory + "', nameGlob: '" + nameGlob + "'}\nfields: {sourceType: test}\n";
    }
}
