/*
 * Base of the servers the application runs: its id keys it in the Items registry, and
 * Servers.closeAll closes it when the application stops.
 */
package com.appdynamics.common.io.server;

import com.appdynamics.common.util.item.Item;

/**
 * A running server, known by its id.
 */
public abstract class Server implements Item<String>, AutoCloseable {

    private final String id;

    protected Server(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public abstract void close();
}
