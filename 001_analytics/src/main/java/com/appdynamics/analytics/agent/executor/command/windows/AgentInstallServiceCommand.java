/*
 * Installs the agent as a Windows service by extending the generic install command. execute
 * appends "-p" and the agent properties path to the caller's arguments, then delegates.
 * addStopArguments writes the stop settings into the inherited commandLineArguments list. These
 * settings name the thin-jar main class and its main method as the stop entry point, with
 * process-specific parameters.
 */
package com.appdynamics.analytics.agent.executor.command.windows;

import com.appdynamics.analytics.agent.executor.command.CommandHelper;
import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.Options;
import com.appdynamics.common.executor.command.windows.AppInstallServiceCommand;
import com.appdynamics.common.executor.command.windows.AppInstallServiceOptions;
import com.appdynamics.common.executor.command.windows.AppServiceConstants;

import org.apache.commons.lang3.ArrayUtils;

public class AgentInstallServiceCommand extends AppInstallServiceCommand {

    public AgentInstallServiceCommand(String thinJarName, String mainClassName) {
        super(thinJarName, mainClassName);
    }

    @Override
    public void execute(Arguments arguments) {
        String[] items = arguments.getItems();
        // The pair goes after every caller item, in a new array, so the base install command sees
        // the properties path as the final option.
        items = ArrayUtils.addAll(items, "-p", CommandHelper.getPathToPropertiesAgent());
        Arguments agentArguments = new Arguments(items);
        super.execute(agentArguments);
    }

    /**
     * Adds four entries in a fixed order: mode, class, method, then params. For processName
     * "agent" and stopMode "jvm" it adds --StopMode=jvm and --StopParams=stop;agent.id.
     */
    protected void addStopArguments(String processName, String stopMode) {
        commandLineArguments.add("--StopMode=" + stopMode);
        commandLineArguments.add("--StopClass=" + AppServiceConstants.THIN_JAR_MAIN_CLASS);
        commandLineArguments.add("--StopMethod=main");
        String stopParams = "stop;" + processName + ".id";
        commandLineArguments.add("--StopParams=" + stopParams);
    }

    public Options getOptions() {
        return new AgentInstallServiceOptions();
    }

    private static class AgentInstallServiceOptions extends AppInstallServiceOptions {

        /**
         * Usage names only the command and a trailing newline, with no option details.
         */
        public String getUsage() {
            return "service-install\n";
        }

    }

}
