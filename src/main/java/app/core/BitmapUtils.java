package app.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers of the image loader: hash combining for keys, bitmap byte sizes, the main-thread handler.
 */
public final class BitmapUtils {
    public static final char[] hashChars = "0123456789abcdef".toCharArray();
    public static volatile Handler mainHandler;

    /**
     * Folds value into the running hash: accumulator * 31 + value.
     */
    public static int combineHash(int value, int accumulator) {
        return (accumulator * 31) + value;
    }

    /**
     * As combineHash, with a null object counting as 0.
     */
    public static int combineHashObject(int accumulator, Object obj) {
        return combineHash(obj == null ? 0 : obj.hashCode(), accumulator);
    }

    public static boolean objectsEqual(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * The bytes the bitmap holds; falls back to rows times row bytes if the bitmap was recycled.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            try {
                return bitmap.getAllocationByteCount();
            } catch (NullPointerException e) {
            }
        }
        return bitmap.getHeight() * bitmap.getRowBytes();
    }

    public static int getBytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case RGBA_F16:
                return 8;
            default:
                return 4;
        }
    }

    /**
     * A copy to iterate while listeners may add or remove themselves.
     */
    public static List snapshot(Collection collection) {
        ArrayList list = new ArrayList(collection.size());
        for (Object item : collection) {
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /** Throws unless the caller runs on the main thread (connectivity state is only touched there). */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    public static Handler mainHandler() {
        if (mainHandler == null) {
            synchronized (BitmapUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Lower-case hex of the bytes, e.g. for a digest used as a file name.
     */
    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            out[i * 2] = hashChars[v >>> 4];
            out[i * 2 + 1] = hashChars[v & 0x0F];
        }
        return new String(out);
    }
}
