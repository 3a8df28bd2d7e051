/*
 * Builds Dropwizard's command line "server [yml] [-p properties]" from the parsed start options
 * and runs a reflectively created application with it in this process. The hook addYmlToArguments
 * lets a subclass leave the YAML out, and then the application gets no file argument.
 * newApplication is also used by the Windows service commands, which only need the application's
 * name from it.
 */
package com.appdynamics.common.executor.command;

import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.Options;
import com.appdynamics.common.executor.util.Args4jHelper;

import io.dropwizard.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the application of the main class (a Dropwizard {@link Application}) in this process; it runs on
 * after this returns, until it is stopped.
 */
public class AppStartCommand extends AppCommand {

    /**
     * Fully qualified name, loaded with Class.forName; it must name an Application with a
     * no-argument constructor.
     */
    private final String mainClassName;

    public AppStartCommand(String mainClassName) {
        this.mainClassName = mainClassName;
    }

    /**
     * Whether the YAML file of the arguments is handed to the application.
     */
    public boolean addYmlToArguments() {
        return true;
    }

    @Override
    public void execute(Arguments arguments) {
        GenericStartOptions options = Args4jHelper.parse(new GenericStartOptions(), arguments.getItems());
        List<String> appArguments = new ArrayList<>();
        // Dropwizard picks its command from the first argument, so "server" has to come before the
        // file and -p.
        appArguments.add("server");
        if (addYmlToArguments() && options.getYml() != null) {
            appArguments.add(options.getYml());
        }
        if (options.getProperties() != null) {
            appArguments.add("-p");
            appArguments.add(options.getProperties());
        }
        try {
            // Runtime exceptions pass unchanged and checked ones are wrapped in
            // IllegalStateException, so execute declares none.
            newApplication(mainClassName).run(appArguments.toArray(new String[0]));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static Application<?> newApplication(String mainClassName) {
        try {
            // Any reflective failure, such as an unknown class or a missing constructor, becomes
            // an IllegalStateException that names the class.
            return (Application<?>) Class.forName(mainClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the application [" + mainClassName + "]", e);
        }
    }

    @Override
    public Options getOptions() {
        return new GenericStartOptions();
    }
}
