/*
 * Starts the agent through the generic app start command. It appends a "-p" option naming the
 * agent properties path to the caller's arguments before delegating, and answers false to the yml
 * question. Its usage text is built from GenericStartOptions.
 */
package com.appdynamics.analytics.agent.executor.command;

import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.Options;
import com.appdynamics.common.executor.command.AppStartCommand;
import com.appdynamics.common.executor.command.AppStartOptions;
import com.appdynamics.common.executor.command.GenericStartOptions;
import com.appdynamics.common.executor.util.Args4jHelper;

import org.apache.commons.lang3.ArrayUtils;

public class AgentStartCommand extends AppStartCommand {

    public AgentStartCommand(String mainClassName) {
        super(mainClassName);
    }

    /**
     * Fixed at false for this command; the agent's settings reach the base class only through the
     * -p pair added in execute.
     */
    public boolean addYmlToArguments() {
        return false;
    }

    @Override
    public void execute(Arguments arguments) {
        String[] items = arguments.getItems();
        // addAll builds a new array with the pair after the caller's items, so items a, b become
        // a, b, -p, path, and the caller's Arguments stays unchanged.
        items = ArrayUtils.addAll(items, "-p", CommandHelper.getPathToPropertiesAgent());
        Arguments agentArguments = new Arguments(items);
        super.execute(agentArguments);
    }

    public Options getOptions() {
        return new AgentStartOptions();
    }

    private static class AgentStartOptions extends AppStartOptions {

        public String getUsage() {
            return "start " + Args4jHelper.extractUsage(new GenericStartOptions());
        }

    }

}
