/*
 * Reads android.os.Build.VERSION.SDK_INT by reflection once, at class load. SDK_INT stays null if
 * the class or field can't be read, the value isn't an Integer, or it is zero or below.
 */
package app.core;

public abstract class SdkVersion {
    public static final java.lang.Integer SDK_INT;

    static {
        java.lang.Integer numValueOf;
        try {
            Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (obj instanceof java.lang.Integer) {
                numValueOf = (java.lang.Integer) obj;
            } else {
                numValueOf = null;
            }
        } catch (Throwable unused) {
            numValueOf = null;
        }
        SDK_INT = (numValueOf == null || numValueOf.intValue() <= 0) ? null : numValueOf;
    }
}
