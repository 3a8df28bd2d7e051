package com.appdynamics.common.executor;

import com.appdynamics.common.executor.util.Args4jHelper;

/**
 * The options of a command, as args4j-annotated fields of a subclass.
 */
public abstract class Options {

    public String getUsage() {
        return Args4jHelper.extractUsage(this);
    }
}
