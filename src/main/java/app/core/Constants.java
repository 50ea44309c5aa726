package app.core;

/** Another name of the media core's {@link Util}: classInit is the API level it reads. */
public final class Constants extends Util {
    public static final int classInit = SDK_INT;

    private Constants() {
    }
}
