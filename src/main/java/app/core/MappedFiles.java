/*
 * Moves file and stream contents into ByteBuffers and back. mapFile maps a whole file read-only,
 * readToDirectBuffer copies a stream into a direct buffer through a shared scratch array, and
 * writeToFile writes a buffer from position 0 to a file and forces it to storage.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public abstract class MappedFiles {
    public static final AtomicReference<byte[]> bufferCache = new AtomicReference<>();

    public static MappedByteBuffer mapFile(File file) throws IOException {
        RandomAccessFile raf = null;
        FileChannel channel = null;
        try {
            long fileSize = file.length();
            // A mapping is addressed with int positions, so files over Integer.MAX_VALUE bytes are
            // rejected, and so are empty files.
            if (fileSize > Integer.MAX_VALUE) {
                throw new IOException("File too large to map into memory");
            }
            if (fileSize == 0) {
                throw new IOException("File unsuitable for memory mapping");
            }
            raf = new RandomAccessFile(file, "r");
            channel = raf.getChannel();
            MappedByteBuffer mapped = channel.map(FileChannel.MapMode.READ_ONLY, 0L, fileSize);
            // load asks the OS to bring the mapped pages into memory; the mapping stays valid
            // after the channel and file are closed in the finally block.
            return mapped.load();
        } finally {
            if (channel != null) {
                try { channel.close(); } catch (IOException ignored) {}
            }
            if (raf != null) {
                try { raf.close(); } catch (IOException ignored) {}
            }
        }
    }

    public static ByteBuffer readToDirectBuffer(InputStream stream) throws IOException {
        ByteArrayOutputStream sink = new ByteArrayOutputStream(16384);
        // getAndSet(null) hands the cached 16 KB array to one caller at a time, and a concurrent
        // caller finds null and allocates its own. The array is put back only after the stream
        // ends, so a read that throws leaves the cache empty until a later call completes.
        byte[] scratch = bufferCache.getAndSet(null);
        if (scratch == null) scratch = new byte[16384];
        int n;
        while ((n = stream.read(scratch)) >= 0) {
            sink.write(scratch, 0, n);
        }
        bufferCache.set(scratch);
        byte[] contents = sink.toByteArray();
        // The direct buffer is sized to the exact byte count, so after the put and rewind its
        // position is 0 and its limit is the content length.
        ByteBuffer out = ByteBuffer.allocateDirect(contents.length);
        out.put(contents);
        return rewind(out);
    }

    public static ByteBuffer rewind(ByteBuffer buffer) {
        // Only the position moves; the limit is left as it is, so the readable range runs from 0
        // up to the existing limit.
        buffer.position(0);
        return buffer;
    }

    public static void writeToFile(ByteBuffer buffer, File file) throws IOException {
        // Rewinding first means the buffer is written from its start up to its limit, whatever
        // position the caller left it at.
        rewind(buffer);
        RandomAccessFile raf = null;
        FileChannel channel = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            channel = raf.getChannel();
            channel.write(buffer);
            // force(false) flushes the file's content to the storage device without requiring
            // metadata updates.
            channel.force(false);
            channel.close();
            raf.close();
        } finally {
            if (channel != null) {
                try { channel.close(); } catch (IOException ignored) {}
            }
            if (raf != null) {
                try { raf.close(); } catch (IOException ignored) {}
            }
        }
    }
}
