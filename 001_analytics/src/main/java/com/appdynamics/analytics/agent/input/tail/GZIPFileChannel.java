/*
 * Presents a gzip-compressed file as a read-only FileChannel whose positions and size count
 * decompressed bytes. Reads pass through a GZIPInputStream over the wrapped channel, and
 * readPosition counts the decompressed bytes consumed so far. Moving forward skips bytes in the
 * stream. Moving backward rebuilds the stream from the start of the file and skips again, because
 * the decompressor cannot rewind. The size is found once by skipping to the end and is then
 * cached.
 */
package com.appdynamics.analytics.agent.input.tail;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import lombok.extern.slf4j.Slf4j;

/**
 * Wrapper for GZIP File input channel
 * Implementation is only partial.
 *      Allowed:
 *          Read
 *          Skip
 *          Store File size
 *
 *      Not Allowed:
 *          Write
 *          Truncate
 *          File map
 *          File lock
 *          File transfer to / from other file channel
 */
@Slf4j
public class GZIPFileChannel extends FileChannel{


    private final static String METHOD_NOT_IMPL_MSG = "This method is not implemented for GZ files";
    /**
     * Buffer size in bytes that GZIPInputStream uses when reading compressed input.
     */
    private final static int MAX_READ_CAP = 65536;
    private final FileChannel baseFileChannel;
    private InputStream gzipInputStream;
    /**
     * Holds -1 only until the constructor's reset sets it to 0.
     */
    private final AtomicLong readPosition = new AtomicLong(-1l);
    /**
     * Decompressed length cached by size(); -1 means it has not been computed yet.
     */
    private final AtomicLong fileSize = new AtomicLong(-1l);

    public GZIPFileChannel(FileChannel fc) throws IOException {
        baseFileChannel = fc;
        resetGzipInputStream();
    }

    /**
     * This method is used to skip to the beginning of a gzip file, if we need to
     * go back in the stream to read from a previous position
     */
    private synchronized void resetGzipInputStream() throws IOException{
        // Rewinding the base channel first makes the new stream start at the gzip header instead
        // of partway through compressed data.
        baseFileChannel.position(0l);
        gzipInputStream = new GZIPInputStream(Channels.newInputStream(baseFileChannel), MAX_READ_CAP);
        readPosition.set(0l);
    }

    @Override
    public synchronized long size() throws IOException {
        if(fileSize.get()==-1l){
            // Size is the bytes already consumed plus the bytes skipped to the end. For example,
            // at position 100 with 900 bytes left, the size is 1000.
            long initialReadPos = readPosition.get();
            fileSize.set(initialReadPos);
            long skippedBytes = skip(Long.MAX_VALUE);
            fileSize.addAndGet(skippedBytes);
            // Skipping to the end used up the stream, so it is rebuilt with readPosition at 0, and
            // position() then skips forward to where the caller was.
            resetGzipInputStream();
            position(initialReadPos);
        }

        return fileSize.get();
    }

    @Override
    public synchronized int read(ByteBuffer dst) throws IOException {
        int readPos = dst.position();
        // Reads straight into the buffer's backing array, so dst must be array-backed. At end of
        // stream this returns -1 and leaves both positions unchanged.
        int readBytes = gzipInputStream.read(dst.array(), dst.arrayOffset() + readPos, dst.remaining());
        if(readBytes>0) {
            dst.position(readPos + readBytes);
            readPosition.addAndGet(readBytes);
        }

        return readBytes;
    }

    @Override
    public long position() throws IOException {
        // Not synchronized; the AtomicLong gives the current count without taking the lock.
        return readPosition.get();
    }

    private synchronized long skip(long delta) throws IOException{
        long actualSkipped = 0l;
        // skip may move fewer bytes than asked, so this loops, and it stops when available()
        // reports 0 at end of stream. The result can therefore be less than delta.
        while(delta>0 && gzipInputStream.available() >0){
            long d = gzipInputStream.skip(delta);
            delta-=d;
            actualSkipped+=d;
        }
        return actualSkipped;
    }

    @Override
    public synchronized FileChannel position(long newPosition) throws IOException {
        long skipped = 0l;
        // A forward move skips only the difference; for example, going from 100 to 250 skips 150
        // bytes. An equal position does nothing.
        if(newPosition>readPosition.get()){
            long diff = newPosition - readPosition.get();
            skipped = skip(diff);
            readPosition.addAndGet(skipped);
        }else if(newPosition<readPosition.get()){
            // A backward move restarts at byte 0 and skips newPosition bytes. readPosition is set
            // to the bytes actually skipped, which is less than newPosition if the data ends
            // first.
            resetGzipInputStream();
            skipped = skip(newPosition);
            readPosition.set(skipped);
        }
        log.trace("Skipped [{}] bytes",skipped);
        return this;
    }

    @Override
    protected void implCloseChannel() throws IOException {
        // Closing the gzip stream also closes the stream from Channels.newInputStream, and that
        // closes the wrapped channel.
        gzipInputStream.close();
    }

    @Override
    public long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
        // Every operation other than sequential read, position, size and close throws
        // IllegalAccessError with the shared message.
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public long write(ByteBuffer[] srcs, int offset, int length) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public FileChannel truncate(long size) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public void force(boolean metaData) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public long transferTo(long position, long count, WritableByteChannel target) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public long transferFrom(ReadableByteChannel src, long position, long count) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public int read(ByteBuffer dst, long position) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public int write(ByteBuffer src, long position) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public MappedByteBuffer map(MapMode mode, long position, long size) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public FileLock lock(long position, long size, boolean shared) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }

    @Override
    public FileLock tryLock(long position, long size, boolean shared) throws IOException {
        throw new IllegalAccessError(METHOD_NOT_IMPL_MSG);
    }
}
