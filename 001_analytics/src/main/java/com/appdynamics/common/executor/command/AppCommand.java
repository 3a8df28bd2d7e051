package com.appdynamics.common.executor.command;

import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.Options;

/**
 * A command of the executor's command line.
 */
public abstract class AppCommand {

    public abstract void execute(Arguments arguments);

    public abstract Options getOptions();
}
