/*
 * Thin static wrappers over platform calls: starting a foreground service from an activity,
 * releasing an audio focus request, and setting or clearing the color-space and config fields of
 * BitmapFactory.Options. Each method forwards its arguments directly with no checks of its own, so
 * callers must pass non-null objects.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public abstract class AndroidCompat {
    public static void startForegroundCompat(Activity activity, Intent intent) {
        activity.startForegroundService(intent);
    }

    public static void abandonAudioFocus(AudioManager audioManager, AudioFocusRequest request) {
        audioManager.abandonAudioFocusRequest(request);
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options options) {
        options.inPreferredColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options options) {
        options.outConfig = null;
    }

    public static void clearOutColorSpace(BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static ColorSpace getSrgbColorSpace() {
        // The sRGB instance comes from the platform's table of named color spaces rather than
        // being built here.
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }
}
