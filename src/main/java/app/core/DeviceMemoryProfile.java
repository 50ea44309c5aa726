/*
 * Builds a memory profile for the device: it fetches the ActivityManager, wraps the display
 * metrics in a ProtoWriter and derives scaleFactor from the API level.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class DeviceMemoryProfile {
    public static final int SCALE_LEVEL;

    public final Context context;
    public final ActivityManager activityManager;
    public final ProtoWriter metrics;
    public float scaleFactor;

    static {
        // This is 4 below API 26 and 1 from API 26 on; the constructor copies it into scaleFactor.
        SCALE_LEVEL = Build.VERSION.SDK_INT < 26 ? 4 : 1;
    }

    public DeviceMemoryProfile(Context context) {
        this.scaleFactor = SCALE_LEVEL;
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService("activity");
        this.metrics = new ProtoWriter(27, context.getResources().getDisplayMetrics());
        // From API 26, a low-RAM device gets 0. Older releases keep SCALE_LEVEL, which is 4,
        // whatever their RAM.
        if (Build.VERSION.SDK_INT >= 26 &&
                this.activityManager.isLowRamDevice())
            this.scaleFactor = 0.0f;
    }
}
