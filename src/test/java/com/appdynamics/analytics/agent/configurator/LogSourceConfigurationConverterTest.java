/*
 * Checks how LogSourceConfigurationConverter.getFilePathConfiguration splits a controller file
 * path into a base directory and a name glob. The cases cover Unix and Windows separators and a
 * bare name with no directory.
 */
package com.appdynamics.analytics.agent.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.appdynamics.analytics.log.shared.dto.FileConfigurationDTO;
import com.appdynamics.common.io.file.FilePathConfiguration;

import org.junit.jupiter.api.Test;

class LogSourceConfigurationConverterTest {

    /**
     * Only the path varies; the other three DTO arguments are fixed at null, null and false.
     */
    private static FilePathConfiguration split(String path) {
        return LogSourceConfigurationConverter.getFilePathConfiguration(new FileConfigurationDTO(path, null, null, false));
    }

    @Test
    void aControllerPathSplitsIntoTheDirectoryBeforeTheFirstWildcardAndTheNameGlob() {
        FilePathConfiguration unix = split("/var/log/app/*.log");
        assertEquals("/var/log/app", unix.getPath());
        assertEquals("*.log", unix.getNameGlob());

        // The first wildcard is in "app*", so the directory stops at "C:\logs" and everything
        // after it, separators included, becomes the glob.
        FilePathConfiguration windows = split("C:\\logs\\app*\\*.log");
        assertEquals("C:\\logs", windows.getPath());
        assertEquals("app*\\*.log", windows.getNameGlob());

        // A name with no directory part is rejected.
        assertThrows(IllegalArgumentException.class, () -> split("app.log"));
    }
}
