/*
 * Records each move of the app to the foreground or background as a timestamped line in a private
 * text file, and shows those records as a paged dialog when a SettingsPanel2 view is long-pressed.
 * The long-press handler reads and parses the file, pairs each launch entry with the exit entry
 * that follows it, orders the resulting time ranges newest first and builds the dialog layout in
 * code. LaunchLogKeyListener handles paging from key presses and SettingsPanel2.renderPage draws
 * the content. Both share the holders, counter and formatters created here. The dialog is stored
 * in the panel's popup field, so a second long-press while it is visible does nothing.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class LaunchLogLongClickListener implements View.OnLongClickListener {
    /**
     * Supplies the context, density, resources and popup field that the dialog uses.
     */
    public final SettingsPanel2 panel;

    public LaunchLogLongClickListener(SettingsPanel2 panel) {
        this.panel = panel;
    }

    /**
     * Appends "<now> 1" when the app comes to the foreground and "<now> 0" when it leaves it, the
     * lines this page reads back from app_launch_log.txt. A failed write is only logged.
     */
    public static void append(Context context, boolean launched) {
        try {
            // The true argument opens the file in append mode, so earlier lines are kept.
            java.io.FileWriter writer = new java.io.FileWriter(new File(context.getFilesDir(), "app_launch_log.txt"), true);
            try {
                writer.write(System.currentTimeMillis() + (launched ? " 1\n" : " 0\n"));
            } finally {
                writer.close();
            }
        } catch (java.io.IOException e) {
            android.util.Log.w("LaunchLog", "append failed: " + e.getMessage());
        }
    }

    @Override
    public final boolean onLongClick(View param) {
        float density = this.panel.density;
        Activity activity = null;
        Context ctx = this.panel.getContext();
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        }
        if (activity != null) {
            OverlayDismisser currentDialog = this.panel.popup;
            // Returning early while a dialog is showing prevents a second one from being stacked
            // on top of it.
            if (currentDialog != null && currentDialog.isShowing()) {
                return true;
            }
            // Filled below with SaveResult pairs of (start ms, end ms); the end is -1 for a launch
            // that was never followed by an exit.
            ArrayList<SaveResult> logRanges = new ArrayList<>();
            Context context = this.panel.getContext();
            UtilsKt.checkNotNullParam("getContext(...)", context);
            File logFile = new File(context.getFilesDir(), "app_launch_log.txt");
            // Stays empty when the file is missing or cannot be read.
            List logEntries = EmptyList.INSTANCE;
            if (logFile.exists()) {
                try {
                    ArrayList lines = FileUtils.readLines(logFile);
                    ArrayList parsedEntries = new ArrayList<>();
                    int lineCount = lines.size();
                    int lineIndex = 0;
                    while (lineIndex < lineCount) {
                        String line = (String) lines.get(lineIndex);
                        lineIndex++;
                        // Each line is "<timestamp> <1|0>".
                        List parts = StringUtils2.split(line, new char[]{' '});
                        String timestampText = (String) ListUtils.getOrNull(0, parts);
                        SaveResult entry = null;
                        Long timestamp;
                        // A line is dropped silently when its first token is not a number or its
                        // flag is neither "1" nor "0"; the line "5000 1" yields the entry (5000,
                        // TRUE).
                        if (timestampText != null && (timestamp = NumberParser.toLongOrNull(timestampText)) != null) {
                            String flag = (String) ListUtils.getOrNull(1, parts);
                            if (UtilsKt.areEqual(flag, "1")) {
                                entry = new SaveResult(timestamp, Boolean.TRUE);
                            } else if (UtilsKt.areEqual(flag, "0")) {
                                entry = new SaveResult(timestamp, Boolean.FALSE);
                            }
                        }
                        if (entry != null) {
                            parsedEntries.add(entry);
                        }
                    }
                    logEntries = parsedEntries;
                } catch (IOException e) {
                    // An unreadable log is shown as empty.
                }
            }
            // Pair each launch with the next exit; a launch without exit ends with -1.
            long launchStart = -1L;
            for (Object item : logEntries) {
                SaveResult entry = (SaveResult) item;
                long timestamp = ((Number) entry.first).longValue();
                boolean appLaunch = (Boolean) entry.second;
                // A second launch before any exit replaces the pending start, so the earlier
                // launch is dropped.
                if (appLaunch) {
                    launchStart = timestamp;
                    continue;
                }
                // Only a positive start counts as pending, and an exit with no pending launch is
                // ignored. For example, 1000 1, 2000 0, 3000 1 give the ranges (1000, 2000) and
                // (3000, -1).
                if (launchStart > 0L) {
                    logRanges.add(new SaveResult(launchStart, timestamp));
                    launchStart = -1L;
                }
            }
            if (launchStart > 0L) {
                logRanges.add(new SaveResult(launchStart, -1L));
            }
            // Reversed so that the newest range comes first.
            Collections.reverse(logRanges);
            int itemsPerPage = 50;
            // Ceiling division: 120 ranges give (120 + 49) / 50 = 3 pages. With no ranges the
            // clamp below still yields one page.
            int totalPages = (logRanges.size() + (itemsPerPage - 1)) / itemsPerPage;
            if (totalPages < 1) {
                totalPages = 1;
            }
            // Passed to both the key listener and renderPage so they work on the same counter.
            MutableInt totalChars = new MutableInt();
            SimpleDateFormat fullFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            SimpleDateFormat shortTimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // These holders let the key listener and renderPage reach the body, hint and scroll
            // views; all three are filled before either of them is given the holders.
            ValueHolder bodyViewHolder = new ValueHolder();
            ValueHolder hintViewHolder = new ValueHolder();
            ValueHolder bodyScrollHolder = new ValueHolder();
            LinearLayout container = new LinearLayout(this.panel.getContext());
            container.setOrientation(1);
            container.setClickable(true);
            container.setFocusable(true);
            GradientDrawable background = new GradientDrawable();
            int bgColor = AppPrefs.isLightTheme() ? -1 : -14737633;
            float cornerRadius = 12.0f;
            DrawableUtils.fillRounded(background, bgColor, density, cornerRadius);
            container.setBackground(background);
            int padding = (int) (24.0f * density);
            container.setPadding(padding, padding, padding, padding);
            // Width is 560 dp, capped at the screen width minus 48 dp, and never below 320 dp. At
            // density 2 on a 1000 px screen, 1120 is capped to 904, which stays above 640, so the
            // width is 904 px.
            int maxWidth = (int) (560.0f * density);
            int screenWidth = this.panel.getResources().getDisplayMetrics().widthPixels - (int) (48.0f * density);
            if (maxWidth > screenWidth) {
                maxWidth = screenWidth;
            }
            int minWidth = (int) (320.0f * density);
            int panelWidth = maxWidth < minWidth ? minWidth : maxWidth;
            // A height of -2 makes the container wrap its content.
            container.setLayoutParams(new FrameLayout.LayoutParams(panelWidth, -2));
            TextView titleView = new TextView(this.panel.getContext());
            int resId = R.string.easter_egg_launch_log_title;
            int titleColor = UiHelper.setTextAndCheck(resId, titleView) ? -570425344 : -167772161;
            titleView.setTextColor(titleColor);
            ViewUtils.setTextSizeSp((float) (20.0 * AppPrefs.appFontScale()), titleView);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, (int) (density * 12.0f));
            container.addView(titleView);
            // Scroll height is the screen height minus 200 dp, but at least 200 dp. At density 2
            // and 1500 px this gives 1500 - 400 = 1100 px.
            int screenHeight = this.panel.getResources().getDisplayMetrics().heightPixels;
            int minHeight = (int) (200.0f * density);
            int scrollHeight = screenHeight - minHeight;
            scrollHeight = scrollHeight < minHeight ? minHeight : scrollHeight;
            ScrollableContainer scroll = new ScrollableContainer(scrollHeight, this.panel.getContext(), 4);
            scroll.setFocusable(false);
            scroll.setVerticalScrollBarEnabled(true);
            // 2 is View.OVER_SCROLL_NEVER, so no over-scroll effect is drawn.
            scroll.setOverScrollMode(2);
            bodyScrollHolder.value = scroll;
            TextView bodyView = new TextView(this.panel.getContext());
            int bodyColor = AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
            bodyView.setTextColor(bodyColor);
            ViewUtils.setTextSizeSp((float) (18.0 * AppPrefs.appFontScale()), bodyView);
            bodyView.setTypeface(Typeface.MONOSPACE);
            bodyViewHolder.value = bodyView;
            ((ScrollView) bodyScrollHolder.value).addView(bodyView);
            ScrollView bodyScroll = (ScrollView) bodyScrollHolder.value;
            LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(-1, -2);
            scrollLp.bottomMargin = (int) (16.0f * density);
            container.addView(bodyScroll, scrollLp);
            TextView hintView = new TextView(this.panel.getContext());
            int hintColor = AppPrefs.isLightTheme() ? -1728053248 : -905969665;
            hintView.setTextColor(hintColor);
            ViewUtils.setTextSizeSp((float) (16.0 * AppPrefs.appFontScale()), hintView);
            hintView.setGravity(Gravity.CENTER);
            hintViewHolder.value = hintView;
            container.addView(hintView);
            // Paging is driven by key presses on the container, which was made focusable above so
            // that it can receive them.
            container.setOnKeyListener(new LaunchLogKeyListener(totalPages, totalChars, bodyScrollHolder, bodyViewHolder, hintViewHolder, this.panel, fullFormatter, timeFormatter, shortTimeFormatter, logRanges));
            // Renders the initial content before the overlay is shown.
            SettingsPanel2.renderPage(totalPages, totalChars, bodyViewHolder, hintViewHolder, bodyScrollHolder, this.panel, fullFormatter, timeFormatter, shortTimeFormatter, logRanges);
            // Keeping the dialog in panel.popup is what the isShowing check at the top relies on
            // to block a second dialog.
            OverlayDismisser dialog = this.panel.popup = MediaHelper2.showOverlay(activity, container, null, 0.0f, false, null, new SettingsPanelCallback(this.panel, 27), null, 380);
            // Queued with post, so the task runs only after this handler and the overlay setup
            // have returned.
            container.post(new TaskDispatcher(dialog, container, 14));
        }
        return true;
    }
}
