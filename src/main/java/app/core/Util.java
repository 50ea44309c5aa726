package app.core;

import android.os.Handler;

import java.math.RoundingMode;
import java.util.List;

/**
 * The media core's utility class: androidx.media3.common.util.Util (final, so it cannot be
 * extended) under the names the renamed copies call. Every member forwards to media3; the
 * several names of one value (SDK level, object equality, bundle field keys) stand side by side.
 */
public class Util {

    /** The device's API level (media3 Util.SDK_INT). */
    public static final int SDK_INT = androidx.media3.common.util.Util.SDK_INT;
    public static final int sdkInt = SDK_INT;
    public static final int apiLevel = SDK_INT;
    public static final int sdkLevel = SDK_INT;
    public static final int version = SDK_INT;
    public static final int marker = SDK_INT;
    public static final int mode = SDK_INT;
    public static final int DEFAULT = SDK_INT;
    public static final int defaultValue = SDK_INT;
    public static final int a_3 = SDK_INT;

    public static final byte[] EMPTY_BYTE_ARRAY = androidx.media3.common.util.Util.EMPTY_BYTE_ARRAY;

    Util() {
    }

    /** Null-safe equality. */
    public static boolean areEqual(Object a, Object b) {
        return androidx.media3.common.util.Util.areEqual(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean safeEquals(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean a(Object a, Object b) {
        return areEqual(a, b);
    }

    /** The bundle field key of a numbered field (media3 Util.intToStringMaxRadix). */
    public static String intToKey(int i) {
        return androidx.media3.common.util.Util.intToStringMaxRadix(i);
    }

    public static String toKey(int i) {
        return intToKey(i);
    }

    public static String fieldKey(int i) {
        return intToKey(i);
    }

    public static String register(int i) {
        return intToKey(i);
    }

    public static String validate(int i) {
        return intToKey(i);
    }

    public static String G(int i) {
        return intToKey(i);
    }

    public static long usToMs(long timeUs) {
        return androidx.media3.common.util.Util.usToMs(timeUs);
    }

    public static long msToUs(long timeMs) {
        return androidx.media3.common.util.Util.msToUs(timeMs);
    }

    public static int binarySearchFloor(int[] array, int value, boolean inclusive, boolean stayInBounds) {
        return androidx.media3.common.util.Util.binarySearchFloor(array, value, inclusive, stayInBounds);
    }

    public static int binarySearchFloor(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        return androidx.media3.common.util.Util.binarySearchFloor(array, value, inclusive, stayInBounds);
    }

    public static <T extends Comparable<? super T>> int binarySearchFloor(List<? extends Comparable<? super T>> list, T value, boolean inclusive, boolean stayInBounds) {
        return androidx.media3.common.util.Util.binarySearchFloor(list, value, inclusive, stayInBounds);
    }

    /** The index of the last element at or below value (inclusive) or below it; 0 when none is. */
    public static int binarySearchFloor(long[] array, long value, boolean inclusive) {
        return binarySearchFloor(array, value, inclusive, true);
    }

    public static long constrainValue(long value, long min, long max) {
        return androidx.media3.common.util.Util.constrainValue(value, min, max);
    }

    public static long clamp(long value, long min, long max) {
        return constrainValue(value, min, max);
    }

    public static long scaleLargeTimestamp(long timestamp, long multiplier, long divisor, RoundingMode roundingMode) {
        return androidx.media3.common.util.Util.scaleLargeValue(timestamp, multiplier, divisor, roundingMode);
    }

    public static long scaleLargeValue(long value, long multiplier, long divisor, RoundingMode roundingMode) {
        return androidx.media3.common.util.Util.scaleLargeValue(value, multiplier, divisor, roundingMode);
    }

    public static long multiplyDivide(long value, long multiplier, long divisor, RoundingMode roundingMode) {
        return scaleLargeValue(value, multiplier, divisor, roundingMode);
    }

    /** Runs the runnable at once on the handler's thread, else posts it; false if the handler is dead. */
    public static boolean postOrRun(Handler handler, Runnable runnable) {
        return androidx.media3.common.util.Util.postOrRun(handler, runnable);
    }

    /** A handler on the current thread's looper (or the main looper). */
    public static Handler createHandler(Handler.Callback callback) {
        return androidx.media3.common.util.Util.createHandlerForCurrentOrMainLooper(callback);
    }

    public static String fromUtf8Bytes(byte[] bytes) {
        return androidx.media3.common.util.Util.fromUtf8Bytes(bytes);
    }

    /** The content type (C.CONTENT_TYPE_*) of a URI, from its MIME type when one is given. */
    public static int inferContentTypeWithMimeType(android.net.Uri uri, String mimeType) {
        return androidx.media3.common.util.Util.inferContentTypeForUriAndMimeType(uri, mimeType);
    }

    public static boolean contains(Object[] items, Object item) {
        return androidx.media3.common.util.Util.contains(items, item);
    }

    /**
     * Inflates the zlib data between input's position and limit into output (its array grows as
     * needed, its limit becomes the inflated size). Returns false when input is empty or the data
     * does not inflate completely; the inflater is reset either way.
     */
    public static boolean inflate(ParsableBytes input, ParsableBytes output, java.util.zip.Inflater inflater) {
        if (input.bytesLeft() <= 0) {
            return false;
        }
        if (output.data.length < input.bytesLeft()) {
            output.ensureCapacity(input.bytesLeft() * 2);
        }
        if (inflater == null) {
            inflater = new java.util.zip.Inflater();
        }
        inflater.setInput(input.data, input.position, input.bytesLeft());
        try {
            int outputSize = 0;
            while (true) {
                outputSize += inflater.inflate(output.data, outputSize, output.data.length - outputSize);
                if (inflater.finished()) {
                    output.setLimit(outputSize);
                    return true;
                }
                if (inflater.needsDictionary() || inflater.needsInput()) {
                    return false;
                }
                if (outputSize == output.data.length) {
                    output.ensureCapacity(output.data.length * 2);
                }
            }
        } catch (java.util.zip.DataFormatException e) {
            return false;
        } finally {
            inflater.reset();
        }
    }
}
