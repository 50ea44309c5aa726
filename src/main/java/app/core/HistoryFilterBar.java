/*
 * Builds a horizontally scrolling bar of history filters with three groups, each opened by a
 * caption: a type group (all, video, pgc), a time group (all, today, 7d, 30d, year, custom)
 * followed by a date label, and a local-history toggle. Dividers separate the groups. addChip
 * records every chip as a key/view pair, with keys prefixed "business:" or "range:".
 * updateSelection reads the current filters from AppPrefs and restyles every recorded chip through
 * styleChip. All sizes are multiplied by density, which comes from the screen width, so that width
 * must be known before construction.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class HistoryFilterBar extends HorizontalScrollView {

    public static final int INITIAL_INDEX = 0;

    public final FilterCallback leftCallback;
    public final FilterCallback rightCallback;
    public final ActionRunner allCallback;
    public final ActionRunner todayCallback;
    public final Action videoCallback;
    public final ItemSource pgcCallback;
    public final Action onLeft;
    public final LinearLayout chipLayout;
    /**
     * SaveResult pairs of chip key (first) and its TextView (second), in the order addChip was
     * called. updateSelection and focusSelectedChip walk this list. Captions, dividers, the date
     * label and the local toggle are not in it.
     */
    public final ArrayList chipEntries;
    public final TextView dateLabel;
    public final ToggleView localChip;
    /**
     * Screen width divided by 960. For example, 1920 px gives 2.0, so a padding of 12 becomes 24
     * px.
     */
    public final float density;

    public HistoryFilterBar(NativeMainActivity activity, FilterCallback leftCallback, FilterCallback rightCallback, ActionRunner allCallback, ActionRunner todayCallback, Action videoCallback, ItemSource pgcCallback, Action onLeft) {
        super(activity);
        UtilsKt.checkParameterIsNotNull("onLeft", onLeft);
        this.leftCallback = leftCallback;
        this.rightCallback = rightCallback;
        this.allCallback = allCallback;
        this.todayCallback = todayCallback;
        this.videoCallback = videoCallback;
        this.pgcCallback = pgcCallback;
        this.onLeft = onLeft;
        // A width of zero or less skips the whole build and reaches the IllegalStateException at
        // the end.
        int it = AppContextHolder.screenWidthPx;
        if (it > 0) {
            // Scale relative to a 960px-wide reference screen
            this.density = it / 960.0f;
            LinearLayout layout = new LinearLayout(activity);
            // Orientation 0 is horizontal, so items run left to right inside the scroll view.
            layout.setOrientation(0);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            this.chipLayout = layout;
            this.chipEntries = new ArrayList();
            TextView textView = new TextView(activity);
            AppPrefs prefs = AppPrefs.INSTANCE;
            // Same muted text colours that addLabel uses for the group captions.
            textView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
            ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), textView);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Starts hidden; updateSelection shows it only for a valid custom range.
            textView.setVisibility(View.GONE);
            this.dateLabel = textView;
            setHorizontalScrollBarEnabled(false);
            setBackgroundColor(AppPrefs.isLightTheme() ? -1184016 : AppPrefs.mainBackgroundColor());
            // With density 2.0 this gives 24 px on the left and 16 px on the right, with no
            // vertical padding.
            setPadding((int) (12 * this.density), 0, (int) (8 * this.density), 0);
            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the row can grow wider than the
            // screen and scroll.
            addView(this.chipLayout, new FrameLayout.LayoutParams(-2, -1));
            int i = 0;
            String string = activity.getString(R.string.history_filter_type);
            UtilsKt.checkNotNullNamed("getString(...)", string);
            addLabel(string);
            String string2 = activity.getString(R.string.history_filter_all);
            UtilsKt.checkNotNullNamed("getString(...)", string2);
            // Each key must equal "business:" plus a value that historyBusinessFilter can return,
            // or updateSelection will never highlight that chip.
            addChip("business:all", string2, new FilterChipAction(this, i));
            String string3 = activity.getString(R.string.history_filter_video);
            UtilsKt.checkNotNullNamed("getString(...)", string3);
            addChip("business:archive", string3, new FilterChipAction(this, 1));
            String string4 = activity.getString(R.string.history_filter_pgc);
            UtilsKt.checkNotNullNamed("getString(...)", string4);
            addChip("business:pgc", string4, new FilterChipAction(this, 2));
            addDivider();
            String string5 = activity.getString(R.string.history_filter_time);
            UtilsKt.checkNotNullNamed("getString(...)", string5);
            addLabel(string5);
            Integer num = R.string.history_filter_all;
            Integer num2 = R.string.history_filter_today;
            Integer num3 = R.string.history_filter_7d;
            Integer num4 = R.string.history_filter_30d;
            Integer num5 = R.string.history_filter_year;
            // Each entry pairs a range key with a string resource. A chip gets the key "range:" +
            // key, e.g. "range:7d", and its FilterChipAction gets the bare key string rather than
            // an int kind.
            for (SaveResult entry : (List<SaveResult>) ListUtils.listOf(new SaveResult[]{new SaveResult("all", num), new SaveResult("today", num2), new SaveResult("7d", num3), new SaveResult("30d", num4), new SaveResult("year", num5)})) {
                String key = (String) entry.first;
                int resId = ((Number) entry.second).intValue();
                String string6 = StringUtil.concatString("range:", key);
                String string7 = activity.getString(resId);
                UtilsKt.checkNotNullNamed("getString(...)", string7);
                addChip(string6, string7, new FilterChipAction(this, key));
            }
            String string8 = activity.getString(R.string.history_filter_custom);
            UtilsKt.checkNotNullNamed("getString(...)", string8);
            // The custom range chip uses int kind 3 instead of a key, unlike the preset ranges
            // above it.
            addChip("range:custom", string8, new FilterChipAction(this, 3));
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -1);
            layoutParams2.leftMargin = (int) (this.density * 3);
            // Placed directly after the custom chip, so the chosen dates appear beside it.
            this.chipLayout.addView(this.dateLabel, layoutParams2);
            addDivider();
            String string9 = activity.getString(R.string.history_filter_local);
            UtilsKt.checkNotNullNamed("getString(...)", string9);
            addLabel(string9);
            Context context = getContext();
            UtilsKt.checkNotNullNamed("getContext(...)", context);
            AppPrefs localPrefs = AppPrefs.INSTANCE;
            boolean localEnabled = AppPrefs.isLocalHistoryEnabled();
            // The toggle starts in the state of the local-history pref read just above.
            ToggleView toggleView = new ToggleView(context, localEnabled, true);
            ViewUtils.makeFocusable(toggleView);
            ToggleView toggleView2 = toggleView;
            int focusMode = 0;
            toggleView2.setContentDescription(toggleView2.getContext().getString(R.string.history_filter_local));
            toggleView2.setOnFocusChangeListener(new FocusInvalidator(toggleView, focusMode));
            toggleView2.setOnClickListener(new ClickAction3(4, this));
            toggleView2.setOnKeyListener(new KeyDispatchListener(4, this));
            this.localChip = toggleView2;
            // Fixed toggle size of 36 by 20 scaled units; at density 2.0 that is 72 by 40 px.
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (36 * this.density), (int) (20 * this.density));
            layoutParams3.leftMargin = (int) (this.density * 3);
            this.chipLayout.addView(this.localChip, layoutParams3);
            // Runs only after every chip is in chipEntries, so all of them get their initial
            // style.
            updateSelection();
            return;
        }
        throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
    }

    /**
     * Creates a focusable, clickable text chip. A click calls action.invoke(), focus changes go to
     * FocusStyler3 and key events to KeyNavListener. The chip is then recorded in chipEntries and
     * appended to the row with a right margin of 3 scaled units.
     */
    public final void addChip(String key, String label, Action action) {
        TextView textView = new TextView(getContext());
        TextView chip = textView;
        chip.setText(label);
        chip.setGravity(Gravity.CENTER);
        AppPrefs prefs = AppPrefs.INSTANCE;
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), chip);
        float f = this.density;
        chip.setPadding((int) (6 * f), (int) (2 * f), (int) (6 * f), (int) (2 * f));
        ViewUtils.makeFocusable(textView);
        chip.setClickable(true);
        chip.setOnClickListener(v -> action.invoke());
        chip.setOnFocusChangeListener(new FocusStyler3(key, this, textView, 3));
        chip.setOnKeyListener(new KeyNavListener(this, textView, 2));
        this.chipEntries.add(new SaveResult(key, textView));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.rightMargin = (int) (3 * this.density);
        this.chipLayout.addView(textView, params);
    }

    /**
     * Adds a non-interactive group caption that fills the row height, centred, with 4 scaled units
     * of space on its right.
     */
    public final void addLabel(String label) {
        TextView textView = new TextView(getContext());
        TextView tv = textView;
        tv.setText(label);
        AppPrefs prefs = AppPrefs.INSTANCE;
        tv.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), tv);
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        params.rightMargin = (int) (4 * this.density);
        this.chipLayout.addView(textView, params);
    }

    /**
     * Adds a vertical separator 1 unit wide and 18 units tall, both scaled.
     */
    public final void addDivider() {
        View view = new View(getContext());
        View divider = view;
        AppPrefs prefs = AppPrefs.INSTANCE;
        divider.setBackgroundColor(AppPrefs.isLightTheme() ? 520093696 : 872415231);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (1 * this.density), (int) (18 * this.density));
        // The same 8-unit scaled margin on both sides keeps the separator centred between groups.
        params.leftMargin = params.rightMargin = (int) (8 * this.density);
        this.chipLayout.addView(view, params);
    }

    /**
     * Focuses the first entry in chipEntries, which is the type group's all chip in the
     * constructor's order. It returns false when the list is empty or the view refuses focus.
     */
    public final boolean focusSelectedChip() {
        SaveResult entry = (SaveResult) CollectionUtils.firstOrNull(this.chipEntries);
        if (entry != null) {
            View chip = (TextView) entry.second;
            if (chip != null && chip.requestFocus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the business and range filters once, then restyles every chip while keeping each one's
     * current focus state.
     */
    public final void updateSelection() {
        AppPrefs prefs = AppPrefs.INSTANCE;
        String business = prefs.historyBusinessFilter();
        String range = prefs.historyRangeFilter();
        ArrayList entries = this.chipEntries;
        for (Object o : entries) {
            SaveResult r = (SaveResult) o;
            String key = (String) r.first;
            TextView textView = (TextView) r.second;
            // A chip is selected when its key matches either filter. For example, business "pgc"
            // and range "7d" select "business:pgc" and "range:7d", one chip in each group.
            boolean selected = UtilsKt.areEqual(key, "business:".concat(business)) || UtilsKt.areEqual(key, "range:".concat(range));
            styleChip(textView, textView.hasFocus(), selected);
        }
        AppPrefs longPrefs = AppPrefs.INSTANCE;
        long start = AppPrefs.getLongPref("history_custom_start_sec");
        long end = AppPrefs.getLongPref("history_custom_end_exclusive_sec");
        // The date label needs range "custom", a start above 0 and an end after the start. With a
        // start of 0, for example, it stays hidden.
        boolean hasCustom = range.equals("custom") && start > 0 && end > start;
        // 0 is VISIBLE and 8 is GONE, so a hidden label takes no space in the row.
        this.dateLabel.setVisibility(hasCustom ? 0 : 8);
        if (hasCustom) {
            TextView textView2 = this.dateLabel;
            // The stored values are seconds, so they are multiplied by 1000 for Date. Formatting
            // uses the device's default locale and time zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The end bound is exclusive, so show the last included second
            textView2.setText(dateFormat.format(new Date(start * 1000)) + " – " + dateFormat.format(new Date((end - 1) * 1000)));
        }
    }

    /**
     * For text colour, focus wins over selection. Selected chips use the theme colour, darkened on
     * the light theme; other chips use the caption colour. Only selected chips are bold.
     */
    public final void styleChip(TextView view, boolean hasFocus, boolean selected) {
        view.setTextColor(hasFocus ? -167772161 : selected ? AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor() : AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        view.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        GradientDrawable bg = new GradientDrawable();
        // A radius of 999 scaled units is far larger than any chip's height, so the ends are fully
        // rounded.
        bg.setCornerRadius(this.density * 999.0f);
        int background;
        if (hasFocus) {
            int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
            double alpha = AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha();
            // The focused background is the accent colour with the chosen alpha. For example, 0.88
            // × 255 = 224.4, which truncates to 224.
            background = Color.argb((int) (alpha * 255), Color.red(accent), Color.green(accent), Color.blue(accent));
        } else {
            // A chip that is neither focused nor selected gets 0, a fully transparent background.
            background = selected ? AppPrefs.isLightTheme() ? 218103808 : 452984831 : 0;
        }
        bg.setColor(background);
        view.setBackground(bg);
    }
}
