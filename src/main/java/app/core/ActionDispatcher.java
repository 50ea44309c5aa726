package app.core;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import androidx.media3.container.NalUnitUtil;
import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ThreadLocalRandom;
import org.json.JSONArray;

/**
 * Shared dispatch state and helpers: whether the app-lock passcode dialog is showing, the
 * once-only actions of the startup agreement overlay, JSON string lists, argument checks and NAL
 * unit scanning, and the image type the header parsers find.
 */
public class ActionDispatcher {

    /**
     * A thread-safe pool of at most size released instances; when it is empty, factory makes a
     * new one.
     */
    public static ResourcePool createPool(int size, ValueProvider factory) {
        return new EncodingResult(new SynchronizedPool(size), factory);
    }

    /** True while the app-lock passcode dialog is up; cleared when it is passed or cancelled. */
    public static boolean passcodeShowing;

    // ---- startup agreement overlay: each button acts once ----

    /** Runs the action once: the first call dismisses the overlay in {@code host} and runs it. */
    public static void dispatch(Flag done, ValueHolder host, Action action) {
        if (dismissOnce(done, host)) {
            action.invoke();
        }
    }

    /** Same as {@link #dispatch}. */
    public static void dispatchMainAction(Flag done, ValueHolder host, Action action) {
        dispatch(done, host, action);
    }

    /** Runs the task once: the first call dismisses the overlay in {@code host} and runs it. */
    public static void dispatchFollow(Flag done, ValueHolder host, Action task) {
        if (dismissOnce(done, host)) {
            task.invoke();
        }
    }

    public static boolean dismissOnce(Flag done, ValueHolder host) {
        if (done.value) {
            return false;
        }
        done.value = true;
        Object overlay = host.value;
        if (overlay == null) {
            UtilsKt.throwUninitialized("host");
            throw null;
        }
        ((OverlayDismisser) overlay).dismiss(true);
        return true;
    }

    /** Styles a dialog button: themed text, padding, a rounded background, focusable. */
    public static void styleButton(float scale, TextView button) {
        button.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        button.setTextSize(2, (float) (AppPrefs.appFontScale() * 16.0));
        int padH = (int) (16 * scale);
        int padV = (int) (8 * scale);
        button.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * scale);
        background.setColor(AppPrefs.isLightTheme() ? 0x1F000000 : 0x33FFFFFF);
        button.setBackground(background);
        button.setFocusable(true);
        button.setClickable(true);
    }

    /**
     * Whether a filtered page should be followed by the next one at once: only for the
     * whitelist-only mode, when filtering left fewer items than a page from a non-empty raw page
     * and more items remain on the server.
     */
    public static boolean shouldLoadMore(boolean whitelistOnly, int parsedCount, int rawCount, int page, long total, int pageSize) {
        return whitelistOnly && rawCount > 0 && parsedCount < pageSize && (long) page * pageSize < total;
    }

    // ---- strings and JSON ----

    /** The URL trimmed and without trailing slashes. */
    public static String normalizeUrl(String url) {
        String trimmed = StringUtils2.trim(url).toString();
        return StringUtils2.trimEnd(trimmed, '/');
    }

    /** The strings of the array; an absent array gives an empty list. */
    public static List toStringList(JSONArray array) {
        ArrayList list = new ArrayList();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** Same as {@link #toStringList}. */
    public static List parseStringArray(JSONArray array) {
        return toStringList(array);
    }

    // ---- numbers ----

    /** Throws when {@code value} is negative; returns it otherwise. */
    public static int checkNonnegative(String name, int value) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    /** Same as {@link #checkNonnegative}. */
    public static int checkNonNegative(String name, int value) {
        return checkNonnegative(name, value);
    }

    /** A random int in the range, both ends included; throws when the range is empty. */
    public static int randomIn(IntRange2 range) {
        if (range.isEmpty()) {
            throw new IllegalArgumentException("Cannot get random in empty range: " + range);
        }
        if (range.end < Integer.MAX_VALUE) {
            return ThreadLocalRandom.current().nextInt(range.start, range.end + 1);
        }
        if (range.start > Integer.MIN_VALUE) {
            return ThreadLocalRandom.current().nextInt(range.start - 1, range.end) + 1;
        }
        return ThreadLocalRandom.current().nextInt();
    }

    /** A copy of the array. */
    public static float[] copyFloats(float[] values) {
        return Arrays.copyOf(values, values.length);
    }

    // ---- NAL units (H.264/H.265 streams) ----

    /** Forgets a partly matched start code between calls to {@link #findNalUnit}. */
    public static void clearPrefixFlags(boolean[] prefixFlags) {
        NalUnitUtil.clearPrefixFlags(prefixFlags);
    }

    /**
     * The offset of the next NAL unit start code in {@code data} from {@code startOffset} before
     * {@code endOffset}, or {@code endOffset}; a start code split across calls is tracked in
     * {@code prefixFlags}.
     */
    public static int findNalUnit(byte[] data, int startOffset, int endOffset, boolean[] prefixFlags) {
        return NalUnitUtil.findNalUnit(data, startOffset, endOffset, prefixFlags);
    }

    // ---- image header parsing ----

    /**
     * The first type a header parser recognises in the buffer, or UNKNOWN. The buffer's position
     * is left as it was.
     */
    public static ImageHeaderParser$ImageType getType(List parsers, ByteBuffer buffer) {
        if (buffer == null) {
            return ImageHeaderParser$ImageType.UNKNOWN;
        }
        for (Object parser : parsers) {
            ImageHeaderParser$ImageType type = ((HeaderParser) parser).getType(buffer);
            if (type != ImageHeaderParser$ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser$ImageType.UNKNOWN;
    }

    /**
     * As getType for a stream: each parser reads from a mark that is reset afterwards, so the
     * stream is left where it was. A stream that cannot be marked is read through a buffer (and
     * so is not left where it was).
     */
    public static ImageHeaderParser$ImageType getImageType(List parsers, InputStream stream, ArrayPool arrayPool) throws IOException {
        if (stream == null) {
            return ImageHeaderParser$ImageType.UNKNOWN;
        }
        if (!stream.markSupported()) {
            stream = new BufferedInputStream(stream, 64 * 1024);
        }
        stream.mark(5 * 1024 * 1024);
        for (Object parser : parsers) {
            try {
                ImageHeaderParser$ImageType type = ((HeaderParser) parser).getType(stream);
                if (type != ImageHeaderParser$ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                stream.reset();
            }
        }
        return ImageHeaderParser$ImageType.UNKNOWN;
    }
}
