/*
 * Reads the id file named by the single argument as Java properties and hands its entries to the
 * subclass's stop, which decides how the application is ended. A missing or unreadable file fails
 * before stop runs, with a hint that the application may not be running.
 */
package com.appdynamics.common.executor.command;

import com.appdynamics.common.executor.Arguments;
import com.appdynamics.common.executor.Options;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.kohsuke.args4j.Argument;

/**
 * Stops the application that wrote the id file named by the argument.
 */
public abstract class AppStopCommand extends AppCommand {

    @Override
    public void execute(Arguments arguments) {
        String[] items = arguments.getItems();
        // Exactly one item is required, and it is checked here by hand; StopOptions only supplies
        // the usage text.
        if (items.length != 1) {
            throw new IllegalArgumentException("The id file is missing");
        }
        File idFile = new File(items[0]);
        Properties id = new Properties();
        try (InputStream in = new FileInputStream(idFile)) {
            id.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the id file [" + idFile.getAbsolutePath() + "]; is the application running?", e);
        }
        // Reached only after the whole file has been loaded.
        stop(id);
    }

    /**
     * @param id the id file's entries: "pid" and "adminUrl"
     */
    protected abstract void stop(Properties id);

    @Override
    public Options getOptions() {
        return new StopOptions();
    }

    private static class StopOptions extends Options {

        /**
         * Not read by execute, which takes the path from the raw items; it exists for parsing and
         * usage.
         */
        @Argument(metaVar = "NAME.id", required = true, usage = "the id file that the application wrote at start")
        private String idFile;

        @Override
        public String getUsage() {
            return "stop " + super.getUsage();
        }
    }
}
