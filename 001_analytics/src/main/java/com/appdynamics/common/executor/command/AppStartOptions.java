/*
 * Base type of the option sets that start commands parse.
 */
package com.appdynamics.common.executor.command;

import com.appdynamics.common.executor.Options;

public abstract class AppStartOptions extends Options {
}
