package com.appdynamics.analytics.pipeline.xform.grok;

import com.appdynamics.analytics.pipeline.xform.Constants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class GrokUtils {

    private GrokUtils() {
    }

    /**
     * Opens every built-in grok file: the resources matching Constants.FILE_GLOB_GROK under the
     * Constants.DIR_NAME_GROK folder of the class path, in a directory or in a jar. The caller
     * reads and closes them.
     */
    public static List<InputStream> getGrokFromResourcesSection() throws IOException {
        List<InputStream> streams = new ArrayList<>();
        Enumeration<URL> folders = GrokUtils.class.getClassLoader().getResources(Constants.DIR_NAME_GROK);
        for (URL folder : Collections.list(folders)) {
            try {
                URI uri = folder.toURI();
                if ("jar".equals(uri.getScheme())) {
                    FileSystem jar = null;
                    try {
                        jar = FileSystems.newFileSystem(uri, Collections.emptyMap());
                    } catch (FileSystemAlreadyExistsException e) {
                        // Opened elsewhere: read through that one and leave it open.
                    }
                    try {
                        addGrokFiles(Paths.get(uri), streams);
                    } finally {
                        if (jar != null) {
                            jar.close();
                        }
                    }
                } else {
                    addGrokFiles(Paths.get(uri), streams);
                }
            } catch (URISyntaxException e) {
                throw new IOException("Cannot read the grok folder " + folder, e);
            }
        }
        return streams;
    }

    private static void addGrokFiles(Path folder, List<InputStream> streams) throws IOException {
        PathMatcher matcher = folder.getFileSystem().getPathMatcher("glob:" + Constants.FILE_GLOB_GROK);
        try (Stream<Path> paths = Files.walk(folder)) {
            for (Path path : paths.filter(p -> matcher.matches(folder.relativize(p))).sorted().collect(Collectors.toList())) {
                // Read into memory, since a jar's file system is closed after this.
                streams.add(new ByteArrayInputStream(Files.readAllBytes(path)));
            }
        }
    }
}
