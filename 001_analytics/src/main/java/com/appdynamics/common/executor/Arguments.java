package com.appdynamics.common.executor;

/**
 * The arguments given to a command, after its name.
 */
public class Arguments {

    private final String[] items;

    public Arguments(String[] items) {
        this.items = items;
    }

    public String[] getItems() {
        return items;
    }
}
