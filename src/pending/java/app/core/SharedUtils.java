package app.core;

/**
 * Shared drawing and data-class pieces ({@link DrawableUtils}) under the name some files use.
 */
public final class SharedUtils extends DrawableUtils {
    private SharedUtils() {
    }

    /** The numbers written in base 36, the shortest keys for them. */
    public static String[] fieldKeys(int... values) {
        String[] keys = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            keys[i] = Integer.toString(values[i], Character.MAX_RADIX);
        }
        return keys;
    }

    /** Clips the view to a rounded rectangle of the given corner radius in pixels. */
    public static void setRoundedClip(android.view.View view, float radius) {
        view.setOutlineProvider(new RoundOutlineProvider(radius));
        view.setClipToOutline(true);
    }

    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
