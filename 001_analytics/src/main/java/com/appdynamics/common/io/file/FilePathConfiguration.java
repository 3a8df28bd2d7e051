package com.appdynamics.common.io.file;

import java.util.List;

import lombok.Data;

/**
 * Files to read: the directory path, a glob of the file names and globs of names to leave out.
 */
@Data
public class FilePathConfiguration {

    private String path;
    private String nameGlob;
    private List<String> blacklistGlob;
}
