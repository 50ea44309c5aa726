package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import org.json.JSONArray;

/**
 * Closing resources the way Kotlin's {@code use} does, little-endian reads and writes of
 * unsigned numbers with deflate compression (for profile files), temp-file copies, and the
 * shared main-thread and direct executors.
 */
public class Closer {
    /** Runs tasks on the caller's thread. */
    public static final Executor DIRECT_EXECUTOR = Runnable::run;

    /** Same as {@link #DIRECT_EXECUTOR}. */
    public static final Executor directExecutor = DIRECT_EXECUTOR;

    /** Posts tasks to the main thread. */
    public static final Executor mainExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    };

    /** Posts tasks to the main thread, as the image loader's callback executor. */
    public static final MainThreadExecutor executor = new MainThreadExecutor(0);

    /** Same as {@link #mainExecutor}: where load results are delivered by default. */
    public static final Executor DEFAULT_EXECUTOR = mainExecutor;

    // ---- the local MPD server: serves the current manifest at http://127.0.0.1:port/video.mpd ----

    /** Whether the server's accept loop should keep running. */
    public static volatile boolean running;

    /** The listening socket while the server runs. */
    public static volatile java.net.ServerSocket serverSocket;

    /** The port the server listens on. */
    public static volatile int port = 3322;

    /** The playback that uses the server, if any. */
    public static volatile Object handle;

    /** The manifest text the server answers with. */
    public static volatile String mpdContent;

    /** The DASH URL of the stream being loaded. */
    public static volatile String pendingDashUrl;

    // ---- closing ----

    /**
     * Closes the resource after a block that ended with {@code cause} (null when it ended
     * normally). A failure to close is added to {@code cause} as suppressed; with no cause it is
     * thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw Closer.<RuntimeException>sneakyThrow(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeException) {
            cause.addSuppressed(closeException);
        }
    }

    /** Same as {@link #closeFinally}. */
    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    /** Same as {@link #closeFinally}. */
    public static void closeWithSuppressed(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    /** Same as {@link #closeFinally}. */
    public static void closeAndSuppress(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    /** Same as {@link #closeFinally}. */
    public static void closeWhileThrowing(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    /** Same as {@link #closeFinally}. */
    public static void closeWithCause(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    /** Closes the resource, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Nothing more can be done with it.
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    // ---- unsigned little-endian numbers and deflate ----

    /** Reads exactly {@code length} bytes; throws when the stream ends first. */
    public static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            int count = in.read(buffer, offset, length - offset);
            if (count < 0) {
                throw new IllegalStateException("Not enough bytes to read: " + length);
            }
            offset += count;
        }
        return buffer;
    }

    /** Reads an unsigned number of {@code byteCount} bytes, least significant first. */
    public static long readUnsigned(InputStream in, int byteCount) throws IOException {
        byte[] bytes = readBytes(in, byteCount);
        long value = 0;
        for (int i = 0; i < byteCount; i++) {
            value += ((long) (bytes[i] & 0xFF)) << (i * 8);
        }
        return value;
    }

    /**
     * Reads {@code compressedSize} deflated bytes and inflates them; throws unless they inflate
     * to exactly {@code uncompressedSize} bytes.
     */
    public static byte[] readChecked(InputStream in, int compressedSize, int uncompressedSize) throws IOException {
        Inflater inflater = new Inflater();
        try {
            byte[] result = new byte[uncompressedSize];
            int totalBytesRead = 0;
            int totalBytesInflated = 0;
            byte[] input = new byte[2048];
            while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < compressedSize) {
                int bytesRead = in.read(input);
                if (bytesRead < 0) {
                    throw new IllegalStateException("Invalid zip data. Stream ended after " + totalBytesRead + " bytes. Expected " + compressedSize + " bytes");
                }
                inflater.setInput(input, 0, bytesRead);
                try {
                    totalBytesInflated += inflater.inflate(result, totalBytesInflated, uncompressedSize - totalBytesInflated);
                } catch (DataFormatException e) {
                    throw new IllegalStateException(e.getMessage());
                }
                totalBytesRead += bytesRead;
            }
            if (totalBytesRead != compressedSize) {
                throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + compressedSize + " actual=" + totalBytesRead);
            }
            if (!inflater.finished()) {
                throw new IllegalStateException("Inflater did not finish");
            }
            return result;
        } finally {
            inflater.end();
        }
    }

    /** Writes {@code value} as {@code byteCount} bytes, least significant first. */
    public static void writeUnsigned(OutputStream out, long value, int byteCount) throws IOException {
        byte[] bytes = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            bytes[i] = (byte) ((value >> (i * 8)) & 0xFF);
        }
        out.write(bytes);
    }

    /** Writes a 16-bit unsigned number, least significant byte first. */
    public static void writeVarint(OutputStream out, int value) throws IOException {
        writeUnsigned(out, value, 2);
    }

    /** The bytes deflated at the fastest level. */
    public static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            DeflaterOutputStream deflaterOut = new DeflaterOutputStream(out, deflater);
            try {
                deflaterOut.write(data);
            } finally {
                deflaterOut.close();
            }
        } finally {
            deflater.end();
        }
        return out.toByteArray();
    }

    // ---- temp files ----

    /** A new empty file in the cache directory, or null when none could be made. */
    public static File getCacheFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
                // Try the next name.
            }
        }
        return null;
    }

    /** Copies the stream into the file; false when writing failed. */
    public static boolean writeStream(File file, InputStream in) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Copies the raw resource into the file; false when writing failed. */
    public static boolean writeResource(File file, Resources resources, int resId) {
        InputStream in = null;
        try {
            in = resources.openRawResource(resId);
            return writeStream(file, in);
        } finally {
            closeQuietly(in);
        }
    }

    // ---- Ogg: the Vorbis header packets ----

    /**
     * Whether the packet in {@code header} starts like a Vorbis header of the type: the type
     * byte, then "vorbis". When it does not, {@code quiet} gives false; otherwise the mismatch is
     * thrown.
     */
    public static boolean sniffHeader(int headerType, ParsableBytes header, boolean quiet) throws IOException {
        if (header.bytesLeft() < 7) {
            if (quiet) {
                return false;
            }
            throw new IOException("too short header: " + header.bytesLeft());
        }
        int type = header.readUnsignedByte();
        if (type != headerType) {
            if (quiet) {
                return false;
            }
            throw new IOException("expected header type " + Integer.toHexString(headerType));
        }
        for (int i = 0; i < 6; i++) {
            if (header.readUnsignedByte() != "vorbis".charAt(i)) {
                if (quiet) {
                    return false;
                }
                throw new IOException("expected characters 'vorbis'");
            }
        }
        return true;
    }

    // ---- small pieces ----

    /** The strings of the array; an absent array gives an empty list. */
    public static List toStringList(JSONArray array) {
        java.util.ArrayList list = new java.util.ArrayList();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** Whether the two values are equal; two nulls are equal. */
    public static boolean safeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Same as {@link #safeEquals}. */
    public static boolean equalValues(Object a, Object b) {
        return safeEquals(a, b);
    }

    /** Shows at most {@code lineCount} lines, ending a longer text with an ellipsis. */
    public static void applyLineCount(int lineCount, TextView textView) {
        textView.setMaxLines(lineCount);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Whether an activity of the app is started; the lifecycle handler sets it on each change. */
    public static volatile boolean appForeground;

    public static void setAppForeground(Context app, boolean foreground) {
        appForeground = foreground;
    }
}
