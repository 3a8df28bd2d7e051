package com.appdynamics.common.io;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.SystemUtils;

public final class IoHelper {

    private IoHelper() {
    }

    /**
     * A path from a location such as a URL's path; on Windows the leading slash of "/C:/..." is dropped.
     *
     * @return null when the text is null or no path
     */
    public static Path createOsSpecificPath(String path) {
        if (path == null) {
            return null;
        }
        if (SystemUtils.IS_OS_WINDOWS && path.matches("^/[A-Za-z]:.*")) {
            path = path.substring(1);
        }
        try {
            return Paths.get(path);
        } catch (InvalidPathException e) {
            return null;
        }
    }
}
