/*
 * Returns one setting chosen by index, read from AppPrefs at call time, covering danmaku filters
 * and rendering, subtitles and local history. Results are boxed booleans or numbers, with
 * MediaHelper.UNIT for index 19.
 */
package app.core;

import android.content.SharedPreferences;

import com.elvetix.bt.UpSpaceActivity;

public final class PreferenceSupplier implements ItemSource {
   public final int index;

   public PreferenceSupplier(int index) {
      this.index = index;
   }

   @Override
   public final Object invoke() {
      switch (index) {
         case 0: {
            return AppPrefs.getBoolPref("hide_top_danmaku", false);
         }
         case 1: {
            return AppPrefs.getBoolPref("hide_bottom_danmaku", false);
         }
         case 2: {
            return AppPrefs.getBoolPref("hide_colorful_danmaku", false);
         }
         case 3: {
            return AppPrefs.getBoolPref("hide_advanced_danmaku", false);
         }
         case 4: {
            return AppPrefs.getBoolPref("hide_duplicate_danmaku", false);
         }
         case 5: {
            return AppPrefs.danmakuOpacity();
         }
         case 6: {
            return AppPrefs.danmakuQualityFilterLevel();
         }
         case 7: {
            return AppPrefs.getBoolPref("show_interactive_danmaku", true);
         }
         case 8: {
            return AppPrefs.isDanmakuMaskEnabled();
         }
         case 9: {
            return AppPrefs.nativeDanmakuStrokeWidth();
         }
         case 10: {
            return AppPrefs.nativeDanmakuStrokeAlphaMin();
         }
         case 11: {
            return AppPrefs.trackHeightMultiplier();
         }
         case 12: {
            return AppPrefs.isSubtitleEnabled();
         }
         case 13: {
            // Font size defaults to 28.0 when nothing is stored.
            return AppPrefs.getDoublePref(28.0, "subtitle_font_size");
         }
         // The color index is clamped to 0..length-1; with 6 values, a stored 9 gives 5 and a
         // stored -1 gives 0.
         case 14:
            int i = AppPrefs.getIntPref(AppPrefs.subtitleColorKey, 0);
            int temp = AppPrefs.subtitleColorValues.length - 1;
            return UtilsKt.coerceInInt(i, 0, temp);
         // The position is clamped to 0..subtitlePositionCount, upper bound included.
         case 15: {
            i = AppPrefs.getIntPref(AppPrefs.subtitlePositionKey, 0);
            temp = AppPrefs.subtitlePositionCount;
            return UtilsKt.coerceInInt(i, 0, temp);
         }
         // Opacity defaults to 0.6 and is clamped to 0.1..1.0, so a stored 0 gives 0.1.
         case 16:
            double v = AppPrefs.getDoublePref(0.6, AppPrefs.subtitleBgOpacityKey);
            return UtilsKt.coerceInDouble(v, 0.1, 1.0);
         case 17: {
            return AppPrefs.danmakuFontSize();
         }
         case 18: {
            return AppPrefs.isSubtitleFadeEnabled();
         }
         // Reading the static array initializes ScreenGridView if it is not already initialized;
         // the value itself is unused.
         case 19: {
            int[] keyCodes = ScreenGridView.DIRECTION_KEY_CODES;
            return MediaHelper.UNIT;
         }
         // Reading UpSpaceActivity.defaultFlag initializes that class. The result is the
         // width-over-960 scale, e.g. 1.5 for 1440 px, and it throws when the width is unset.
         case 20: {
            int flag = UpSpaceActivity.defaultFlag;
            int screenWidth = AppContextHolder.screenWidthPx;
            if (screenWidth <= 0) {
               throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
            }
            return screenWidth / 960.0F;
         }
         // Reading InstallerHelper.prefs initializes that class; the result is always false.
         case 21: {
            SharedPreferences prefs = InstallerHelper.prefs;
            return Boolean.FALSE;
         }
         // Every index other than 0 to 21 returns whether local history is disabled.
         default: {
            return !AppPrefs.isLocalHistoryEnabled();
         }
      }
   }
}
