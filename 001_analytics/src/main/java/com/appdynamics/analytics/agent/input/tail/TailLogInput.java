package com.appdynamics.analytics.agent.input.tail;

import com.appdynamics.analytics.agent.input.LogInput;
import com.appdynamics.analytics.agent.source.LogComponentFactory;
import com.appdynamics.analytics.pipeline.framework.Pipeline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutorService;

import lombok.extern.slf4j.Slf4j;

/**
 * Reads one file from its state's position and hands each whole line to the file's pipeline. The file stays
 * open, so a rotation that renames it does not lose what is written to it before the tailer lets it go; a
 * file that shrinks was truncated and is read again from its start. A gzip file is read once to its end.
 */
@Slf4j
public class TailLogInput extends LogInput {

    private static final int BUFFER_SIZE = 64 * 1024;

    private final TailFileState state;
    private final boolean gzip;
    private final Pipeline<CharSequence> pipeline;
    private final ByteArrayOutputStream pendingLine = new ByteArrayOutputStream();
    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
    private FileChannel channel;
    private long readPosition;
    private boolean done;

    public TailLogInput(TailFileState state, boolean gzip, Pipeline<CharSequence> pipeline,
                        LogComponentFactory factory, ExecutorService executorService) {
        super("Tail [" + state.getPath() + "]", factory, executorService);
        this.state = state;
        this.gzip = gzip;
        this.pipeline = pipeline;
    }

    @Override
    public synchronized void start() {
        if (!isRunning()) {
            try {
                FileChannel fileChannel = FileChannel.open(Path.of(state.getPath()), StandardOpenOption.READ);
                channel = gzip ? new GZIPFileChannel(fileChannel) : fileChannel;
            } catch (IOException e) {
                throw new IllegalStateException("Could not open [" + state.getPath() + "]", e);
            }
            readPosition = state.getPosition();
            try {
                pipeline.start();
                super.start();
            } catch (RuntimeException e) {
                try {
                    channel.close();
                } catch (IOException closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
        }
    }

    /**
     * Reads what is left, hands on what the pipeline still holds and closes the file.
     */
    @Override
    public synchronized void stop() {
        if (isRunning()) {
            read();
            super.stop();
            try {
                pipeline.stop();
            } finally {
                try {
                    channel.close();
                } catch (IOException e) {
                    log.warn("Could not close [{}]", state.getPath(), e);
                }
            }
        }
    }

    public TailFileState getState() {
        return state;
    }

    /**
     * True once a gzip file has been read to its end.
     */
    public boolean isDone() {
        return done;
    }

    public synchronized void read() {
        if (!isRunning() || done) {
            return;
        }
        try {
            // the open channel, not the path: after a rotation the path may name another file
            if (channel.size() < readPosition) {
                log.info("[{}] was truncated, reading it again from its start", state.getPath());
                state.setPosition(0);
                readPosition = 0;
                pendingLine.reset();
            }
            channel.position(readPosition);
            int count;
            while (isRunning() && (count = readChunk()) > 0) {
                handOnLines(buffer.array(), count);
            }
            if (gzip) {
                if (pendingLine.size() > 0) {
                    handOn(pendingLine.toByteArray(), pendingLine.size());
                    state.setPosition(state.getPosition() + pendingLine.size());
                    pendingLine.reset();
                }
                done = true;
            }
        } catch (IOException e) {
            log.error("Could not read [{}]", state.getPath(), e);
        }
    }

    private int readChunk() throws IOException {
        buffer.clear();
        int count = channel.read(buffer);
        if (count > 0) {
            readPosition += count;
        }
        return count;
    }

    private void handOnLines(byte[] bytes, int count) {
        int start = 0;
        for (int i = 0; i < count; i++) {
            if (bytes[i] == '\n') {
                pendingLine.write(bytes, start, i - start);
                handOn(pendingLine.toByteArray(), pendingLine.size());
                state.setPosition(state.getPosition() + pendingLine.size() + 1);
                pendingLine.reset();
                start = i + 1;
            }
        }
        pendingLine.write(bytes, start, count - start);
    }

    private void handOn(byte[] line, int length) {
        if (length > 0 && line[length - 1] == '\r') {
            length--;
        }
        if (length == 0) {
            return;
        }
        try {
            pipeline.call(new String(line, 0, length, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log.warn("A line of [{}] could not be processed", state.getPath(), e);
        }
    }
}
