package com.appdynamics.common.executor.command.windows;

import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.Options;
import com.appdynamics.common.executor.command.AppCommand;
import com.appdynamics.common.executor.command.AppShutdownTaskCommand;
import com.appdynamics.common.executor.command.AppStartCommand;
import com.appdynamics.common.executor.command.AppStopCommand;
import com.appdynamics.common.executor.command.GenericStartOptions;

import java.io.File;
import java.util.Arrays;

/**
 * What procrun runs as the service: starts the application of the main class (the first argument) with the
 * other arguments, and returns only when it has stopped, i.e. its id file is gone. When the JVM is ended
 * first, the application is stopped with the stop command.
 */
public class AppRunServiceInternalCommand extends AppCommand {

    private static final long POLL_MILLIS = 1000;

    /**
     * Whether the YAML file of the arguments is handed to the application.
     */
    public boolean addYmlToArguments() {
        return true;
    }

    protected AppStopCommand getAppStopCommand() {
        return new AppShutdownTaskCommand();
    }

    @Override
    public void execute(Arguments arguments) {
        String[] items = arguments.getItems();
        String mainClassName = items[0];
        File idFile = new File(AppStartCommand.newApplication(mainClassName).getName() + ".id");
        new AppStartCommand(mainClassName) {
            @Override
            public boolean addYmlToArguments() {
                return AppRunServiceInternalCommand.this.addYmlToArguments();
            }
        }.execute(new Arguments(Arrays.copyOfRange(items, 1, items.length)));
        Thread hook = new Thread(() -> {
            if (idFile.isFile()) {
                getAppStopCommand().execute(new Arguments(new String[]{idFile.getPath()}));
            }
        });
        Runtime.getRuntime().addShutdownHook(hook);
        try {
            while (idFile.isFile()) {
                Thread.sleep(POLL_MILLIS);
            }
            Runtime.getRuntime().removeShutdownHook(hook);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public Options getOptions() {
        return new GenericStartOptions();
    }
}
