package com.appdynamics.common.executor.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

public final class Args4jHelper {

    private Args4jHelper() {
    }

    /**
     * The single-line synopsis of the options' arguments, then one line per option.
     */
    public static String extractUsage(Object options) {
        CmdLineParser parser = new CmdLineParser(options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parser.printSingleLineUsage(out);
        out.write('\n');
        parser.printUsage(out);
        return out.toString(StandardCharsets.UTF_8).trim();
    }

    /**
     * Fills the options from the arguments.
     *
     * @throws IllegalArgumentException naming the fault, when the arguments do not fit the options
     */
    public static <T> T parse(T options, String[] arguments) {
        try {
            new CmdLineParser(options).parseArgument(arguments);
        } catch (CmdLineException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return options;
    }
}
