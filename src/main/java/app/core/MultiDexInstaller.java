package app.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes classes in the app's secondary dex files loadable. A VM of version 2.1 or later (ART, every
 * release from API 21, the app's minimum) loads them itself, so installing then only records that
 * it is done.
 */
public final class MultiDexInstaller {
    private static final String TAG = "MultiDex";

    /** Set once install has run, so a second attachBaseContext does not repeat it. */
    public static volatile boolean installed;

    private MultiDexInstaller() {
    }

    /**
     * sourceApk is the installed APK and dataDir the app's data directory, where the extracted
     * secondary dex files would be kept.
     */
    public static synchronized void install(Context context, File sourceApk, File dataDir) {
        if (installed) {
            return;
        }
        String vmVersion = System.getProperty("java.vm.version");
        if (!isVmMultidexCapable(vmVersion)) {
            throw new IllegalStateException("VM " + vmVersion + " cannot load secondary dex files from "
                    + sourceApk + " (minimum is 2.1)");
        }
        Log.i(TAG, "VM has multidex support, MultiDex support library is disabled.");
        installed = true;
    }

    /** True for "major.minor" versions of 2.1 and above; anything unparsable counts as not capable. */
    static boolean isVmMultidexCapable(String versionString) {
        if (versionString == null) {
            return false;
        }
        Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(versionString);
        if (!matcher.lookingAt()) {
            return false;
        }
        try {
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
