package app.core;

import android.graphics.Paint;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Debug;

/**
 * Calls that exist only from API 23; callers check the release first.
 */
public final class DeviceProbes {
    private DeviceProbes() {
    }

    /** The graphics memory in KB as the memory stats report it, or null. */
    public static String readGraphicsMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.graphics");
    }

    /** Whether the default font can draw a CJK character (门). */
    public static boolean hasCjkGlyph(Paint paint) {
        return paint.hasGlyph("\u95e8");
    }

    public static void setUri(MediaDescription.Builder builder, Uri uri) {
        builder.setMediaUri(uri);
    }

    /** Every output device. */
    public static AudioDeviceInfo[] getDevices(AudioManager audioManager) {
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    }
}
