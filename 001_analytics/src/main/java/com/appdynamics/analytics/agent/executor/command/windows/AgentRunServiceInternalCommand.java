/*
 * Runs the agent inside the Windows service host through the generic internal service runner. It
 * answers false to the yml question and supplies a new AppShutdownTaskCommand each time a stop
 * command is requested.
 */
package com.appdynamics.analytics.agent.executor.command.windows;

import com.appdynamics.common.executor.command.AppShutdownTaskCommand;
import com.appdynamics.common.executor.command.AppStopCommand;
import com.appdynamics.common.executor.command.windows.AppRunServiceInternalCommand;

public class AgentRunServiceInternalCommand extends AppRunServiceInternalCommand {

    public boolean addYmlToArguments() {
        return false;
    }

    protected AppStopCommand getAppStopCommand() {
        return new AppShutdownTaskCommand();
    }

}
