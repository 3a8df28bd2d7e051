package com.appdynamics.common.framework;

import com.appdynamics.common.framework.version.CalendarVersion;

import lombok.Value;

/**
 * The name and version of the running application.
 */
@Value
public class AppInfo {

    String name;
    CalendarVersion version;
}
