package com.appdynamics.analytics.agent.input.tail;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Where the tailer has got to in one file: the file's key (which stays with the file when it is renamed by
 * a rotation), its last known path, and the offset after the last whole line handed on (for gzip files, in
 * the uncompressed bytes).
 */
@Data
@NoArgsConstructor
public class TailFileState {

    private String fileKey;
    private String path;
    private long position;

    public TailFileState(String fileKey, String path, long position) {
        this.fileKey = fileKey;
        this.path = path;
        this.position = position;
    }

    public TailFileState(TailFileState other) {
        this(other.fileKey, other.path, other.position);
    }
}
