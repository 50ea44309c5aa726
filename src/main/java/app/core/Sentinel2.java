/*
 * Acts as a placeholder value: every Sentinel2 equals every other one and hashes to 0, and EMPTY
 * is one shared instance.
 */
package app.core;

public final class Sentinel2 {
    public static final Sentinel2 EMPTY = new Sentinel2(new MediaHelper2(15));

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Sentinel2)) {
            return false;
        }
        ((Sentinel2) obj).getClass();
        int i = Util.DEFAULT;
        return true;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    static {
        // Runs once, when the class is first initialized, and registers 0, 1 and 2 with Util.
        Util.register(0);
        Util.register(1);
        Util.register(2);
    }

    public Sentinel2(MediaHelper2 mediaHelper) {
    }
}
