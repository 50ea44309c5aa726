package app.core;

/**
 * Kotlin's {@code Unit} and the app's other shared singletons, each one an instance told apart
 * by its kind, with static helpers beside them.
 */
public class MediaHelper {
    /** The one value of a function that returns nothing. */
    public static final MediaHelper UNIT = new MediaHelper(0);

    /** The value a lazy holder keeps until it has computed its own. */
    public static final MediaHelper UNINITIALIZED_VALUE = new MediaHelper(1);

    /** Returned by a dialog launcher that delivers its result later through a callback. */
    public static final MediaHelper NO_RESULT = new MediaHelper(2);

    public static final MediaHelper INSTANCE = new MediaHelper(3);

    public static final MediaHelper MARKER_4 = new MediaHelper(4);

    public static final MediaHelper MARKER_10 = new MediaHelper(10);

    public static final MediaHelper MARKER_15 = new MediaHelper(15);

    public static final MediaHelper MARKER_20 = new MediaHelper(20);

    public static final MediaHelper MARKER_23 = new MediaHelper(23);

    /** The default authenticator of an HTTP client. */
    public static final MediaHelper AUTH_DEFAULT = new MediaHelper(30);

    /** The authenticator that answers no challenge. */
    public static final MediaHelper AUTH_NONE = new MediaHelper(31);

    public static final MediaHelper AUTH_FALLBACK = new MediaHelper(32);

    /** Which singleton this is. */
    public final int kind;

    public MediaHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return kind == 0 ? "kotlin.Unit" : "MediaHelper(" + kind + ")";
    }
}
