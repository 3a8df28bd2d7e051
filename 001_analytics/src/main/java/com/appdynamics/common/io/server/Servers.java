package com.appdynamics.common.io.server;

import com.appdynamics.common.util.item.Items;

/**
 * The servers the application runs; it closes those still registered when it stops.
 */
public class Servers extends Items<String, Server> {

    public Servers() {
        super("Servers");
    }

    public synchronized void closeAll() {
        for (Server server : getAll()) {
            server.close();
            remove(server.getId());
        }
    }
}
