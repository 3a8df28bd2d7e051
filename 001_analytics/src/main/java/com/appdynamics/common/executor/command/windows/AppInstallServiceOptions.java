/*
 * An option set without options, used for usage text; install hands its raw arguments to the
 * service.
 */
package com.appdynamics.common.executor.command.windows;

import com.appdynamics.common.executor.Options;

public class AppInstallServiceOptions extends Options {
}
