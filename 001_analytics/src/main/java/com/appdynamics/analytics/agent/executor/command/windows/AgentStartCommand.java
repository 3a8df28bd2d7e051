/*
 * Starts the agent through the Windows-specific AppStartCommand base. Before delegating, it
 * appends "-p" and the agent properties path to whatever arguments the caller passed, and it
 * answers false to the yml question. Usage text comes from GenericStartOptions rather than
 * AgentStartOptions' own fields.
 */
package com.appdynamics.analytics.agent.executor.command.windows;

import com.appdynamics.analytics.agent.executor.command.CommandHelper;
import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.Options;
import com.appdynamics.common.executor.command.AppStartOptions;
import com.appdynamics.common.executor.command.GenericStartOptions;
import com.appdynamics.common.executor.command.windows.AppStartCommand;
import com.appdynamics.common.executor.util.Args4jHelper;

import org.apache.commons.lang3.ArrayUtils;

public class AgentStartCommand extends AppStartCommand {

    public AgentStartCommand(String mainClassName) {
        super(mainClassName);
    }

    public boolean addYmlToArguments() {
        return false;
    }

    @Override
    public void execute(Arguments arguments) {
        String[] items = arguments.getItems();
        // addAll returns a new array, so ["x"] becomes ["x", "-p", path] and the incoming
        // Arguments is not modified.
        items = ArrayUtils.addAll(items, "-p", CommandHelper.getPathToPropertiesAgent());
        Arguments agentArguments = new Arguments(items);
        super.execute(agentArguments);
    }

    public Options getOptions() {
        return new AgentStartOptions();
    }

    private static class AgentStartOptions extends AppStartOptions {

        public String getUsage() {
            // The command name "start" comes first, followed by the usage extracted from a fresh
            // GenericStartOptions.
            return "start " + Args4jHelper.extractUsage(new GenericStartOptions());
        }

    }

}
