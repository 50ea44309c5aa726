/*
 * Shows a clock in the top-end corner of an activity's root FrameLayout as a horizontal row of two
 * bold, shadowed TextViews, built on the first show(). Each show() re-reads AppPrefs and hides the
 * row when the clock is off or hidden during playback. It also sets timeView's visibility from the
 * battery setting and posts a fresh ClockUpdater to a main-looper handler. buildClockText builds
 * the text from the same preferences, with formatLunarDay supplying the lunar day. remove()
 * discards the views and calls show() again, which rebuilds them with the current colors and
 * sizes.
 */
package app.core;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.util.ChineseCalendar;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用时钟覆盖层。
 * 通过 AppPrefs 动态读取显示选项：农历/日期/星期/秒/电量。
 */
public final class ClockOverlay {

    public final FrameLayout rootLayout;
    public final Handler handler;
    public final Activity activity;
    public LinearLayout container;
    public TextView timeView;
    public TextView dateView;
    /**
     * Updater last posted by show(). show() and remove() cancel it through cancelUpdate() first,
     * so the replaced updater is off the handler before a new one is posted.
     */
    public ClockUpdater pendingUpdate;

    public ClockOverlay(Activity activity, FrameLayout rootLayout) {
        this.rootLayout = rootLayout;
        // Bound to the main looper, so posted updaters run on the UI thread whatever thread builds
        // the overlay.
        this.handler = new Handler(Looper.getMainLooper());
        this.activity = activity;
    }

    /**
     * In the light theme outside the two player pages, white becomes 0xDE000000 (black at alpha 0xDE,
     * about 87%) and other colors are darkened. Player pages always keep the chosen color.
     */
    public final int getTextColor() {
        int baseColor = AppPrefs.getIntPref("clock_color", Color.WHITE);
        // Player pages are exactly these two activity classes; getShadowColor and show() use the
        // same test.
        boolean isPlayerPage = activity instanceof NativePlayerActivity
                || activity instanceof LivePlayerActivity;
        if (AppPrefs.isLightTheme() && !isPlayerPage) {
            if (baseColor == Color.WHITE) {
                return AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF;
            }
            return AppPrefs.darkenColor(baseColor);
        }
        return baseColor;
    }

    /**
     * Shadow contrasts with the text: a white shadow where the light theme darkens the text, black
     * everywhere else.
     */
    public final int getShadowColor() {
        boolean isPlayerPage = activity instanceof NativePlayerActivity
                || activity instanceof LivePlayerActivity;
        if (AppPrefs.isLightTheme() && !isPlayerPage) return Color.WHITE;
        return Color.BLACK;
    }

    /** 构建时钟文本：根据 AppPrefs 开关自动组装 */
    public static final String buildClockText(ClockOverlay overlay) {
        // One Date feeds every part, so the lunar date, date, weekday and time all describe the
        // same instant.
        Date now = new Date();
        boolean showSeconds = AppPrefs.getBoolPref(
                "clock_show_seconds", false);
        boolean showDate = AppPrefs.getBoolPref(
                "clock_show_date", false);
        boolean showWeekday = AppPrefs.getBoolPref(
                "clock_show_weekday", false);
        boolean showLunar = AppPrefs.getBoolPref(
                "clock_show_lunar", false);

        String timeFormat = showSeconds ? "HH:mm:ss" : "HH:mm";
        String timeText = new SimpleDateFormat(timeFormat, Locale.getDefault()).format(now);

        List<String> parts = new ArrayList<>();
        if (showLunar) {
            String lunarText = "";
            // android.icu ChineseCalendar exists only from API 24 (N). Below that, or if any step
            // throws, lunarText stays empty but is still added as a part.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(now);
                    ChineseCalendar chineseCal = new ChineseCalendar();
                    chineseCal.setTimeInMillis(cal.getTimeInMillis());

                    // ICU months are zero-based, so +1 gives 1 to 12, the range used to index
                    // lunar_months; for example, the third lunar month takes months[2] followed by
                    // the month suffix.
                    int lunarMonth = chineseCal.get(ChineseCalendar.MONTH) + 1;
                    int lunarDay = chineseCal.get(ChineseCalendar.DAY_OF_MONTH);

                    String prefix = overlay.getResources().getString(R.string.lunar_prefix);
                    String[] months = overlay.getResources().getStringArray(R.array.lunar_months);
                    String monthSuffix = overlay.getResources().getString(R.string.lunar_month_suffix);
                    String monthStr = (lunarMonth >= 1 && lunarMonth < 13)
                            ? DrawableUtils.concat(months[lunarMonth - 1], monthSuffix)
                            : DrawableUtils.concatInt(monthSuffix, lunarMonth);
                    lunarText = prefix + monthStr +
                            overlay.formatLunarDay(lunarDay);
                } catch (Exception ignored) {
                }
            }
            parts.add(lunarText);
        }
        if (showDate) {
            parts.add(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(now));
        }
        if (showWeekday) {
            parts.add(new SimpleDateFormat("EEE", Locale.getDefault()).format(now));
        }
        // Time is always the last part, after lunar, MM-dd date and short weekday, joined with
        // single spaces; with date and weekday on this gives e.g. 03-14 Thu 09:05.
        parts.add(timeText);
        return CollectionUtils.joinToString(parts, " ", null, null, 62);
    }

    /** 将农历日期数字转换为中文读法（初一、十、廿一…） */
    public final String formatLunarDay(int day) {
        String[] days = getResources().getStringArray(R.array.lunar_day_units);
        String chu = getResources().getString(R.string.lunar_day_prefix_chu);
        String shi = getResources().getString(R.string.lunar_day_prefix_shi);
        String nian = getResources().getString(R.string.lunar_day_prefix_nian);
        String san = getResources().getString(R.string.lunar_day_prefix_san);
        String[] tensPrefix = {chu, shi, nian, san};
        // 10, 20 and 30 return their own strings before the split below. Otherwise 20 would give
        // tensPrefix[2] + days[9].
        if (day == 10) return getResources().getString(R.string.lunar_day_ten);
        if (day == 20) return getResources().getString(R.string.lunar_day_twenty);
        if (day == 30) return getResources().getString(R.string.lunar_day_thirty);

        // Other days split into tens and ones: 1 gives tensPrefix[0] + days[0], 15 gives
        // tensPrefix[1] + days[4], and 21 gives tensPrefix[2] + days[0]. Tens outside 0..3 or a
        // negative remainder select an empty string instead of indexing out of range.
        int tens = day / 10;
        int ones = day % 10;
        String tensStr = (tens >= 0 && tens < tensPrefix.length) ? tensPrefix[tens] : "";
        String onesStr = (ones == 0) ? days[9]
                : ((ones >= 1 && ones <= 9) ? days[ones - 1] : "");
        return tensStr + onesStr;
    }

    public final Resources getResources() {
        return rootLayout.getContext().getResources();
    }

    // ── 核心更新 ──

    public final void show() {
        // The pending updater is cancelled first, so the hiding paths below also stop updates.
        if (pendingUpdate != null) cancelUpdate();
        // Turning the clock off hides the row but keeps its views for a later show().
        if (!AppPrefs.getBoolPref("show_time_display", true)) {
            if (container != null) container.setVisibility(View.GONE);
            return;
        }
        // hideDuringPlayback: 播放页中界面未显示时隐藏时钟
        if (AppPrefs.getBoolPref("hide_clock_during_playback", false)) {
            if (activity instanceof NativePlayerActivity || activity instanceof LivePlayerActivity) {
                // On a player page with this option on, the clock shows only when the activity is
                // a LiveUiHost reporting its UI visible; other player activities always hide it.
                if (!(activity instanceof LiveUiHost) || !((LiveUiHost) activity).isUiVisible()) {
                    if (container != null) container.setVisibility(View.GONE);
                    return;
                }
            }
        }
        // Views are built once and reused until remove() clears them. Colors, shadow and text size
        // are set only here, so a theme or color change takes effect after remove().
        if (container == null) {
            int screenWidth = AppContextHolder.screenWidthPx;
            // A width of zero or less means AppContextHolder.screenWidthPx was never set; show()
            // throws rather than lay out with a zero scale.
            if (screenWidth <= 0) {
                throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
            }
            // Sizes scale with width over 960: a 1920 px screen gives scale 2.0, so a 12 px gap, a
            // 12 px top margin and a 28 px right margin.
            float scale = screenWidth / 960.0F;
            FrameLayout root = rootLayout;
            container = new LinearLayout(root.getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER_VERTICAL);
            container.setVisibility(View.GONE);

            timeView = new TextView(root.getContext());
            timeView.setTextColor(getTextColor());
            ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0), timeView);
            timeView.setTypeface(Typeface.DEFAULT_BOLD);
            // Radius 6 with zero offset draws an even halo in getShadowColor() around the text.
            timeView.setShadowLayer(6, 0, 0, getShadowColor());
            if (Build.VERSION.SDK_INT >= 21) {
                SessionHelper.applyClockStyle(timeView);
            }
            timeView.setVisibility(View.GONE);
            int gap = (int) (6 * scale);
            timeView.setPadding(0, 0, gap, 0);
            container.addView(timeView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dateView = new TextView(root.getContext());
            dateView.setTextColor(getTextColor());
            ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0), dateView);
            dateView.setTypeface(Typeface.DEFAULT_BOLD);
            dateView.setShadowLayer(6, 0, 0, getShadowColor());
            if (Build.VERSION.SDK_INT >= 21) {
                SessionHelper.applyClockStyle(dateView);
            }
            container.addView(dateView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END);
            int top = (int) (6 * scale);
            lp.topMargin = top;
            lp.rightMargin = (int) (14 * scale);
            root.addView(container, lp);
        }
        container.setVisibility(View.VISIBLE);

        // 电池显示
        boolean showBattery = AppPrefs.getBoolPref("show_battery_level", true)
                && !MediaUtils.isBatteryUnavailable(rootLayout);
        timeView.setVisibility(showBattery ? View.VISIBLE : View.GONE);

        boolean isAdvanced = AppPrefs.getBoolPref(
                "clock_show_seconds", false);

        // Each show() creates a new updater carrying the flags read just now; post() runs it on a
        // later main-loop turn.
        pendingUpdate = new ClockUpdater(this, showBattery, isAdvanced);
        handler.post(pendingUpdate);
    }

    public final void remove() {
        cancelUpdate();
        if (container != null) {
            rootLayout.removeView(container);
            // Nulling the views makes the following show() build a fresh row from current
            // preferences.
            container = null;
            dateView = null;
            timeView = null;
        }
        show();
    }

    public final void cancelUpdate() {
        // Removing a runnable that is not queued does nothing, so this may be called repeatedly.
        if (pendingUpdate != null) handler.removeCallbacks(pendingUpdate);
        pendingUpdate = null;
    }

}
