package app.core;

import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

/**
 * The shared base of several helper holders, and general pieces: index and state checks,
 * null-first comparison, set and map equality, stream copying, logging, URL trimming.
 */
public abstract class CommonUtils {
    // ---- checks ----

    /** Throws IllegalStateException when the expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** Throws unless 0 <= index < size. */
    public static void checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }
        if (index >= 0 && size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        throw new IndexOutOfBoundsException(index < 0
                ? "index (" + index + ") must not be negative"
                : "index (" + index + ") must be less than size (" + size + ")");
    }

    /** Throws unless 0 <= index <= size. */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badPosition(index, size, "index"));
        }
    }

    /** Throws unless 0 <= start <= end <= size. */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            String message;
            if (start < 0 || start > size) {
                message = badPosition(start, size, "start index");
            } else if (end < 0 || end > size) {
                message = badPosition(end, size, "end index");
            } else {
                message = "end index (" + end + ") must not be less than start index (" + start + ")";
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    private static String badPosition(int index, int size, String description) {
        if (index < 0) {
            return description + " (" + index + ") must not be negative";
        }
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return description + " (" + index + ") must not be greater than size (" + size + ")";
    }

    // ---- comparison and equality ----

    /** Compares two values with null first; the same reference, two nulls included, gives 0. */
    public static int nullsFirstCompare(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /** Whether {@code object} is a set with the same elements. */
    public static boolean setsEqual(Set set, Object object) {
        if (set == object) {
            return true;
        }
        if (!(object instanceof Set)) {
            return false;
        }
        Set other = (Set) object;
        try {
            return set.size() == other.size() && set.containsAll(other);
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    /** Whether {@code object} is a map with the same entries. */
    public static boolean mapsEqual(Map map, Object object) {
        return map == object || (object instanceof Map && map.entrySet().equals(((Map) object).entrySet()));
    }

    /** The sum of the elements' hash codes (null counts 0), as a set's hash code is defined. */
    public static int sumHashCodes(Set set) {
        int sum = 0;
        for (Object element : set) {
            sum += element != null ? element.hashCode() : 0;
        }
        return sum;
    }

    /** Same as {@link #sumHashCodes}. */
    public static int setHashCode(Set set) {
        return sumHashCodes(set);
    }

    // ---- streams ----

    /** Copies the rest of the input to the output; returns the byte count. */
    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long copied = 0;
        int read;
        while ((read = input.read(buffer)) >= 0) {
            output.write(buffer, 0, read);
            copied += read;
        }
        return copied;
    }

    /** The rest of the stream (on a zip stream, the rest of the current entry). */
    public static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, input.available()));
        copyStream(input, output);
        return output.toByteArray();
    }

    // ---- logging ----

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    // ---- URLs ----

    /**
     * The base of an http(s) URL: the first player path, the query and the fragment cut off, and
     * no trailing slash. Anything else, or a bare scheme, gives "".
     */
    public static String stripUrlParams(String input) {
        String url = StringUtils2.trim(input).toString();
        if (url.length() == 0 || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return "";
        }
        for (String playerPath : new String[]{"/pgc/player/api/playurl", "/pgc/player/web/playurl", "/pgc/player/api", "/pgc/player"}) {
            int pathIndex = url.indexOf(playerPath);
            if (pathIndex >= 0) {
                url = url.substring(0, pathIndex);
                break;
            }
        }
        int queryIndex = url.indexOf('?');
        if (queryIndex >= 0) {
            url = url.substring(0, queryIndex);
        }
        int fragmentIndex = url.indexOf('#');
        if (fragmentIndex >= 0) {
            url = url.substring(0, fragmentIndex);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        switch (url) {
            case "http:":
            case "https:":
                return "";
            default:
                return url;
        }
    }
}
