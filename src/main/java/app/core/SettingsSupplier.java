/*
 * Supplies one value per kind through ItemSource.invoke. Most kinds read a player or subtitle
 * preference from AppPrefs with a fixed key and default, and kinds 3 to 5 build threading objects.
 * Values are boxed and returned as Object, so each caller must cast to the type its kind produces:
 * Integer, Double, Long, Boolean, Thread, Handler, or whatever preferredCodec returns. Every call
 * reads the preference again or creates a new object; nothing is kept here.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;


public final class SettingsSupplier implements ItemSource {
    /**
     * Set once at construction; values 0 to 28 pick a case, and every other value, negatives
     * included, reads audio_compat_mode.
     */
    public final int kind;

    public SettingsSupplier(int kind) {
        this.kind = kind;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // Default 13 when no left action is stored; the right action below defaults to 14.
                return Integer.valueOf(AppPrefs.getIntPref("dpad_left_action", 13));
            case 1:
                AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                return Integer.valueOf(AppPrefs.getIntPref("dpad_right_action", 14));
            case 2:
                AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                // Clamped to 0..24 whatever is stored; e.g. a stored 30 reads as 24.
                return Integer.valueOf(UtilsKt.coerceInInt(AppPrefs.playerMenuKeyAction(), 0, 24));
            case 3:
                // Each call creates and starts another HandlerThread.
                Thread thread = new HandlerThread("PlayerScreenshot");
                thread.start();
                return thread;
            case 4:
                // The Handler posts on the looper of the HandlerThread held by
                // ScreenshotSaver.encoderJpeg, obtained through getValue.
                return new Handler(((HandlerThread) ScreenshotSaver.encoderJpeg.getValue()).getLooper());
            case 5:
                return new Handler(Looper.getMainLooper());
            case 6:
                AppPrefs appPrefs4 = AppPrefs.INSTANCE;
                // Default font size 28.0 when nothing is stored.
                return Double.valueOf(AppPrefs.getDoublePref(28.0d, "subtitle_font_size_2"));
            case 7:
                AppPrefs appPrefs5 = AppPrefs.INSTANCE;
                // Clamped to a valid index into subtitleColorValues, from 0 to its length minus
                // one, with default 0.
                return Integer.valueOf(UtilsKt.coerceInInt(AppPrefs.getIntPref(AppPrefs.subtitleColor2Key, 0), 0, AppPrefs.subtitleColorValues.length - 1));
            case 8:
                AppPrefs appPrefs6 = AppPrefs.INSTANCE;
                // Clamped to 0..subtitlePositionCount inclusive, with default 1.
                return Integer.valueOf(UtilsKt.coerceInInt(AppPrefs.getIntPref(AppPrefs.subtitlePosition2Key, 1), 0, AppPrefs.subtitlePositionCount));
            case 9:
                AppPrefs appPrefs7 = AppPrefs.INSTANCE;
                // Opacity is clamped to 0.1..1.0; a stored 0.05 reads as 0.1, and a missing value
                // reads as 0.6.
                return Double.valueOf(UtilsKt.coerceInDouble(AppPrefs.getDoublePref(0.6d, AppPrefs.subtitleBgOpacity2Key), 0.1d, 1.0d));
            case 10:
                AppPrefs appPrefs8 = AppPrefs.INSTANCE;
                return Double.valueOf(AppPrefs.danmakuArea());
            case 11:
                AppPrefs appPrefs9 = AppPrefs.INSTANCE;
                return Integer.valueOf(AppPrefs.getIntPref("playback_performance_mode", 0));
            case 12:
                AppPrefs appPrefs10 = AppPrefs.INSTANCE;
                return Boolean.valueOf(AppPrefs.getBoolPref("single_back_exit", true));
            case 13:
                AppPrefs appPrefs11 = AppPrefs.INSTANCE;
                return Boolean.valueOf(AppPrefs.getBoolPref("show_mini_progress", true));
            case 14:
                AppPrefs appPrefs12 = AppPrefs.INSTANCE;
                return Boolean.valueOf(AppPrefs.getBoolPref(AppPrefs.showPauseIndicatorKey, true));
            case 15:
                AppPrefs appPrefs13 = AppPrefs.INSTANCE;
                return Boolean.valueOf(AppPrefs.getBoolPref("hide_controls_on_start", true));
            case 16:
                AppPrefs appPrefs14 = AppPrefs.INSTANCE;
                return Boolean.valueOf(AppPrefs.getBoolPref("show_player_progress_time", false));
            case 17:
                AppPrefs appPrefs15 = AppPrefs.INSTANCE;
                return Boolean.valueOf(AppPrefs.getBoolPref("skip_intro_outro", true));
            case 18:
                AppPrefs appPrefs16 = AppPrefs.INSTANCE;
                return Boolean.valueOf(AppPrefs.getBoolPref("show_resume_hint", true));
            case 19:
                AppPrefs appPrefs17 = AppPrefs.INSTANCE;
                // Returns -1.0 when no speed is stored.
                return Double.valueOf(AppPrefs.getDoublePref(-1.0d, "playback_speed"));
            case 20:
                AppPrefs appPrefs18 = AppPrefs.INSTANCE;
                return Long.valueOf(AppPrefs.seekStepSeconds());
            case 21:
                AppPrefs appPrefs19 = AppPrefs.INSTANCE;
                return AppPrefs.preferredCodec();
            case 22:
                AppPrefs appPrefs20 = AppPrefs.INSTANCE;
                return Boolean.valueOf(AppPrefs.getBoolPref("auto_downgrade_on_stutter", true));
            case 23:
                AppPrefs appPrefs21 = AppPrefs.INSTANCE;
                // Default quality 80, the same key and default that the offline cache lookup
                // reads.
                return Integer.valueOf(AppPrefs.getIntPref("preferred_quality", 80));
            case 24:
                AppPrefs appPrefs22 = AppPrefs.INSTANCE;
                return Integer.valueOf(AppPrefs.getIntPref(AppPrefs.portraitQualityKey, 80));
            case 25:
                AppPrefs appPrefs23 = AppPrefs.INSTANCE;
                return Integer.valueOf(AppPrefs.playbackCompletionAction());
            case 26:
                AppPrefs appPrefs24 = AppPrefs.INSTANCE;
                // Default 30280 when no audio quality is stored.
                return Integer.valueOf(AppPrefs.getIntPref(AppPrefs.audioQualityKey, 30280));
            case 27:
                AppPrefs appPrefs25 = AppPrefs.INSTANCE;
                return Integer.valueOf(AppPrefs.getIntPref(AppPrefs.volumeNormalizationKey, 0));
            case 28:
                AppPrefs appPrefs26 = AppPrefs.INSTANCE;
                return Integer.valueOf(AppPrefs.getIntPref("player_render_view_type", 0));
            default:
                AppPrefs appPrefs27 = AppPrefs.INSTANCE;
                return Boolean.valueOf(AppPrefs.getBoolPref("audio_compat_mode", false));
        }
    }
}
