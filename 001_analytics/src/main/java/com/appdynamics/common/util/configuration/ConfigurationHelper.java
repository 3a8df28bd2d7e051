package com.appdynamics.common.util.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the process-wide application properties (the file given with "-p" at start).
 */
public final class ConfigurationHelper {

    private static volatile Properties properties = new Properties();

    private ConfigurationHelper() {
    }

    public static Properties getProperties() {
        return properties;
    }

    /**
     * Loads the properties from the file at the path, else from the class path resource of that name.
     */
    public static Properties loadProperties(String path) {
        Properties loaded = new Properties();
        File file = new File(path);
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : ConfigurationHelper.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new ConfigurationException("Properties file [" + file.getAbsolutePath() + "] not found");
            }
            loaded.load(in);
        } catch (IOException e) {
            throw new ConfigurationException("Properties file [" + path + "] could not be read: " + e.getMessage(), e);
        }
        properties = loaded;
        return loaded;
    }
}
