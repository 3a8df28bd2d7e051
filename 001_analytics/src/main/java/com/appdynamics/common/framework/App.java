/*
 * Runs an application whose behavior comes from the Guice modules that its configuration lists.
 * AppServerCommand loads the -p properties, defaults the YAML to "name.yml" and hands over to
 * Dropwizard, which calls run. run creates each module, builds one injector from them plus the
 * platform bindings, injects each module, and registers stop actions, a health check and the
 * shutdown task. When Jetty has started, the listener keeps the server and writes the id file. The
 * shutdown task stops that server, and the managed stop actions then close the servers and delete
 * the file.
 */
package com.appdynamics.common.framework;

import com.appdynamics.common.framework.util.Module;
import com.appdynamics.common.framework.version.CalendarVersion;
import com.appdynamics.common.io.server.Servers;
import com.appdynamics.common.util.configuration.CommonReader;
import com.appdynamics.common.util.configuration.ConfigurationException;
import com.appdynamics.common.util.configuration.ConfigurationHelper;
import com.appdynamics.common.util.event.EventBuses;
import com.appdynamics.common.util.health.ConsolidatedHealthCheck;
import com.appdynamics.common.util.lifecycle.LifecycleInjector;
import com.google.inject.Guice;
import com.google.inject.Injector;

import io.dropwizard.Application;
import io.dropwizard.cli.Cli;
import io.dropwizard.cli.ServerCommand;
import io.dropwizard.lifecycle.Managed;
import io.dropwizard.lifecycle.ServerLifecycleListener;
import io.dropwizard.servlets.tasks.Task;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

import net.sourceforge.argparse4j.inf.Namespace;
import net.sourceforge.argparse4j.inf.Subparser;

import org.eclipse.jetty.server.Server;

/**
 * A Dropwizard application made of the Guice modules its configuration lists. Its command line is
 * "server [name.yml] [-p name.properties]": the YAML is read from the file, else from the class path, and
 * the properties become {@link ConfigurationHelper#getProperties()}. Once up it writes the id file
 * "name.id" (its pid and admin URL) into the working directory; the admin task "shutdown" stops it and
 * the id file goes with it.
 */
@Slf4j
public class App extends Application<AppConfiguration> {

    /**
     * Name under which the task is registered on Dropwizard's admin side; Dropwizard serves tasks
     * at the admin URL under "/tasks/" followed by this name.
     */
    public static final String SHUTDOWN_TASK = "shutdown";

    private final String name;
    /**
     * Set by the lifecycle listener once Jetty has started and read by the shutdown task's thread;
     * volatile so that thread sees the write.
     */
    private volatile Server server;

    public App(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public File getIdFile() {
        // A relative path, so it resolves against the working directory;
        // AppRunServiceInternalCommand builds the same name from getName and polls for it.
        return new File(name + ".id");
    }

    @Override
    public void initialize(Bootstrap<AppConfiguration> bootstrap) {
        // A path names a file first and a class path resource second; getResourceAsStream gives
        // null when no resource matches, hence the check.
        bootstrap.setConfigurationSourceProvider(path -> {
            File file = new File(path);
            InputStream in = file.isFile() ? new FileInputStream(file) : App.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new FileNotFoundException("Configuration [" + path + "] is neither a file nor a class path resource");
            }
            return in;
        });
    }

    @Override
    protected void addDefaultCommands(Bootstrap<AppConfiguration> bootstrap) {
        // Registers only this server command, in place of Dropwizard's default commands.
        bootstrap.addCommand(new AppServerCommand());
    }

    /**
     * Dropwizard's default is to exit; the caller gets the error instead.
     */
    @Override
    protected void onFatalError(Throwable t) {
        throw new ConfigurationException("[" + name + "] failed to start: " + t.getMessage(), t);
    }

    @Override
    public void run(AppConfiguration configuration, Environment environment) throws Exception {
        List<Module<?>> modules = new ArrayList<>();
        // Modules are created in list order; a bad class name or configuration fails the run
        // before any injector exists.
        for (ModuleConfiguration moduleConfiguration : configuration.getModules()) {
            modules.add(createModule(moduleConfiguration));
        }
        AppInfo appInfo = new AppInfo(name, CalendarVersion.parse(configuration.getVersion()));
        List<com.google.inject.Module> guiceModules = new ArrayList<>(modules);
        // Each Module is itself a Guice module, so the list is copied and the platform bindings
        // are added to the copy, while the modules list is kept for injection below.
        guiceModules.add(platform(environment, appInfo));
        Injector injector = Guice.createInjector(guiceModules);
        LifecycleInjector lifecycleInjector = injector.getInstance(LifecycleInjector.class);

        // Managed objects stop in reverse order: the id file goes last.
        environment.lifecycle().manage(onStop(() -> getIdFile().delete()));
        // Registered second, so on stop the servers close after the lifecycle injector stops and
        // before the id file is deleted.
        environment.lifecycle().manage(onStop(injector.getInstance(Servers.class)::closeAll));
        environment.lifecycle().manage(lifecycleInjector);
        for (Module<?> module : modules) {
            // Each module is injected after the injector exists, so its @Inject methods and fields
            // can use the bindings of every module.
            lifecycleInjector.inject(module);
        }
        environment.healthChecks().register(name, injector.getInstance(ConsolidatedHealthCheck.class));
        environment.admin().addTask(new ShutdownTask());
        environment.lifecycle().addServerLifecycleListener(new ServerLifecycleListener() {
            @Override
            public void serverStarted(Server server) {
                // Saved before the id file appears, so a shutdown requested through that file
                // finds the server already set.
                App.this.server = server;
                // getAdminPort is the listener's helper that reads the admin port from the Jetty
                // server.
                writeIdFile(getAdminPort(server));
            }
        });
        log.info("[{}] version [{}] runs [{}] modules", name, appInfo.getVersion(), modules.size());
    }

    /**
     * What the application hands its modules: the environment, its name and version, one consolidated health
     * check, the event buses and the servers.
     */
    public static com.google.inject.Module platform(Environment environment, AppInfo appInfo) {
        // These are created once per call, outside the lambda, and bound with toInstance, so every
        // injection gets the same object.
        ConsolidatedHealthCheck healthCheck = new ConsolidatedHealthCheck();
        EventBuses eventBuses = new EventBuses();
        Servers servers = new Servers();
        return binder -> {
            binder.bind(Environment.class).toInstance(environment);
            binder.bind(AppInfo.class).toInstance(appInfo);
            binder.bind(ConsolidatedHealthCheck.class).toInstance(healthCheck);
            binder.bind(EventBuses.class).toInstance(eventBuses);
            binder.bind(Servers.class).toInstance(servers);
        };
    }

    /**
     * The module of the entry: its class made, its URI and its configuration, read as its type, set.
     */
    @SuppressWarnings("unchecked")
    public static Module<?> createModule(ModuleConfiguration moduleConfiguration) throws ReflectiveOperationException {
        // The class must have a no-argument constructor; the cast to Module<Object> lets any
        // configuration object be set below.
        Module<Object> module = (Module<Object>) Class.forName(moduleConfiguration.getClassName()).getDeclaredConstructor().newInstance();
        module.setUri(moduleConfiguration.getUri());
        // The raw block is converted to the module's own type C and validated; a null block gives
        // null.
        module.setConfiguration(CommonReader.readFrom(module.getConfigurationType(), moduleConfiguration.getConfiguration()));
        return module;
    }

    private void writeIdFile(int adminPort) {
        Properties id = new Properties();
        id.setProperty("pid", String.valueOf(ProcessHandle.current().pid()));
        id.setProperty("adminUrl", "http://localhost:" + adminPort);
        try (OutputStream out = new FileOutputStream(getIdFile())) {
            id.store(out, name);
        } catch (IOException e) {
            // Only logged: the application keeps running, but stop commands cannot read an id file
            // for it.
            log.error("Could not write the id file [{}]", getIdFile().getAbsolutePath(), e);
        }
    }

    /**
     * Wraps the action as a Managed with an empty start, so that it takes part in Dropwizard's
     * reverse stop order.
     */
    private static Managed onStop(Runnable runnable) {
        return new Managed() {
            @Override
            public void start() {
            }

            @Override
            public void stop() {
                runnable.run();
            }
        };
    }

    private class ShutdownTask extends Task {

        ShutdownTask() {
            super(SHUTDOWN_TASK);
        }

        @Override
        public void execute(Map<String, List<String>> parameters, PrintWriter output) {
            output.println("Stopping [" + name + "]");
            // In another thread, so that this request can end.
            new Thread(() -> {
                try {
                    // Stopping Jetty runs the managed stop actions registered in run, which close
                    // the servers and delete the id file.
                    server.stop();
                } catch (Exception e) {
                    log.error("Failed to stop [{}]", name, e);
                }
            }, name + "-shutdown").start();
        }
    }

    private class AppServerCommand extends ServerCommand<AppConfiguration> {

        AppServerCommand() {
            super(App.this);
        }

        @Override
        public void configure(Subparser subparser) {
            super.configure(subparser);
            // Adds -p to the server subcommand; run reads it back under the destination
            // "properties".
            subparser.addArgument("-p").dest("properties").help("application properties file");
        }

        @Override
        public void run(Bootstrap<?> bootstrap, Namespace namespace) throws Exception {
            String properties = namespace.getString("properties");
            if (properties != null) {
                // Loaded before super.run, so the properties are in place while the configuration
                // is read and the modules are created.
                ConfigurationHelper.loadProperties(properties);
            }
            // Copied into a new map so that "file", Dropwizard's configuration argument, can be
            // filled in: with name "demo" and no file given it becomes "demo.yml", read from the
            // working directory or the class path.
            Map<String, Object> attributes = new HashMap<>(namespace.getAttrs());
            if (attributes.get("file") == null) {
                attributes.put("file", name + ".yml");
            }
            super.run(bootstrap, new Namespace(attributes));
        }

        /**
         * Prints nothing: the error reaches the caller through onFatalError.
         */
        @Override
        public void onError(Cli cli, Namespace namespace, Throwable e) {
        }
    }
}
