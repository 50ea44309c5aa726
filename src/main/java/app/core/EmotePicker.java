/*
 * Builds and shows a themed popup for picking emotes, grouped into category tabs. show assembles a
 * card with a title and a loading placeholder, opens it through MediaHelper2.showOverlay and
 * starts a background thread for loading. selectCategory then switches the grid to one pack from
 * items, matches the grid's span count and restores a saved scroll position. updateTabSelection
 * and createBackground paint tab and item states from the current AppPrefs theme, with focus
 * taking precedence over selection.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class EmotePicker {

    public final Activity activity;
    public final View anchor;
    public final ValueTransform listener;
    public final float density;

    /**
     * Starts empty, so selectCategory returns without change until items is replaced with loaded
     * packs.
     */
    public List items = EmptyList.INSTANCE;

    public FadingRecyclerView recyclerView;
    public final ArrayList itemViews = new ArrayList();
    public FrameLayout bodyContainer;
    /**
     * Maps a pack id to a list position that selectCategory reads back when that pack is shown
     * again.
     */
    public final LinkedHashMap tabPositions = new LinkedHashMap();
    /**
     * Index into items of the current tab; updateTabSelection compares it with each tab view's
     * position in itemViews.
     */
    public int selectedIndex;
    public OverlayDismisser popup;
    public PlayerListAdapter adapter;

    public EmotePicker(Activity activity, View anchor, ValueTransform listener) {
        this.activity = activity;
        this.anchor = anchor;
        this.listener = listener;
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    public final void show() {
        OverlayDismisser existing = popup;
        // A popup that is already showing is kept rather than stacked, and nothing is built for a
        // finishing activity.
        if (existing != null && existing.isShowing()) {
            return;
        }
        final Activity act = activity;
        if (act.isFinishing()) {
            return;
        }

        DisplayMetrics metrics = act.getResources().getDisplayMetrics();
        // The width is the smaller of 480dp and 78% of the screen width. At density 2 on a
        // 1080-pixel-wide screen, dp(480) is 960 and 1080 × 0.78 truncates to 842, so the card is
        // 842 pixels wide.
        int popupWidth = Math.min(dp(480), (int) (metrics.widthPixels * 0.78f));

        LinearLayout content = new LinearLayout(act);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setClickable(true);
        GradientDrawable contentBg = UiHelper.paddedDrawable(content, dp(18), dp(16), dp(18), dp(18));
        contentBg.setCornerRadius(12f * density);
        AppPrefs prefs0 = AppPrefs.INSTANCE;
        contentBg.setColor(AppPrefs.isLightTheme() ? 0xFFFFFFFF : 0xFF1F1F1F);
        AppPrefs prefs1 = AppPrefs.INSTANCE;
        contentBg.setStroke(dp(1), AppPrefs.isLightTheme() ? 0x1F000000 : 0x33FFFFFF);
        content.setBackground(contentBg);

        TextView title = new TextView(act);
        title.setText(act.getString(R.string.comment_emote_picker_title));
        AppPrefs prefs2 = AppPrefs.INSTANCE;
        title.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        AppPrefs prefs3 = AppPrefs.INSTANCE;
        // Unit 2 is scaled pixels, so the 20sp title follows both the system font scale and the
        // app's own appFontScale.
        title.setTextSize(2, (float) ((double) 20.0f * AppPrefs.appFontScale()));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, 0, 0, dp(12));
        content.addView(title);

        FrameLayout bodyContainer = new FrameLayout(act);
        // A 200dp-tall, full-width placeholder fills the body until loading replaces it; the
        // container is kept in a field so later code can swap its children.
        bodyContainer.addView(createLoadingView(R.string.comment_emote_loading),
                new FrameLayout.LayoutParams(-1, dp(200)));
        this.bodyContainer = bodyContainer;
        content.addView(bodyContainer, new LinearLayout.LayoutParams(-1, -2));

        LinkedHashSet pending = OverlayDismisser.pendingSessions;
        // Gravity 17 is center, so the card sits in the middle of the overlay at the computed
        // width and wraps its height.
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(popupWidth, -2, 17);
        this.popup = MediaHelper2.showOverlay(act, content, contentLp, 0.0f, true, anchor,
                new CallableTask(2, this), null, 296);

        // Loading starts only after the overlay is shown, so the placeholder is visible while the
        // thread works off the UI thread.
        Thread loader = new Thread(new TaskRunner(this, metrics, 6));
        loader.start();
    }

    public final void selectCategory(int tabIndex) {
        // An index outside items yields null, and the call then does nothing.
        EmotePackage pack = (EmotePackage) CollectionsKt.getOrNull(tabIndex, items);
        if (pack == null) return;

        ArrayList emotes = pack.emotes;
        int id = pack.id;
        selectedIndex = tabIndex;
        // Pack id 4 shows three columns and every other pack shows six; the adapter and a fresh
        // GridLayoutManager receive the same count so they agree.
        int spanCount = id == 4 ? 3 : 6;

        PlayerListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.spanCount = spanCount;
        }

        FadingRecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
        }

        PlayerListAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            ArrayList items = listAdapter.items;
            // The adapter's list is cleared and refilled with this pack's emotes, then fully
            // rebound.
            items.clear();
            items.addAll(emotes);
            listAdapter.notifyDataSetChanged();
        }

        updateTabSelection();
        // Without a saved position for the pack, the grid starts at the top; otherwise the saved
        // value is passed through coerceInRange with the pack's indices before it is used.
        Integer savedPos = (Integer) tabPositions.get(id);
        int scrollTo = 0;
        if (savedPos != null) {
            scrollTo = UtilsKt.coerceInRange(savedPos, UtilsKt.indicesOf(emotes));
        }
        FadingRecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            recyclerView2.scrollToPosition(scrollTo);
        }
        FadingRecyclerView recyclerView3 = this.recyclerView;
        if (recyclerView3 != null) {
            // After the immediate scroll, a second task carrying the same position is queued on
            // the view, so it runs after the work currently on the UI thread.
            recyclerView3.post(new TaskRunnable4(scrollTo, 1, this));
        }
    }

    public final void updateTabSelection() {
        int index = 0;
        for (Object viewObj : itemViews) {
            int i = index;
            index += 1;
            // The counter only turns negative after wrapping past Integer.MAX_VALUE, which
            // throwIndexOverflow reports.
            if (i < 0) {
                UtilsKt.throwIndexOverflow();
            }
            TextView view = (TextView) viewObj;
            boolean selected = i == selectedIndex;
            boolean focused = view.hasFocus();

            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(8.0f * density);
            int fillColor = 0;
            // Focus outranks selection. A focused tab is filled with the theme color, darkened in
            // the light theme, at alpha 0.88 (224 of 255) in the light theme or
            // videoCardThemeAlpha in the dark theme. A selected tab gets a faint tint, and any
            // other tab stays transparent.
            if (focused) {
                AppPrefs prefs1 = AppPrefs.INSTANCE;
                int base = AppPrefs.themeColor();
                int color = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(base) : base;
                AppPrefs prefs2 = AppPrefs.INSTANCE;
                double alpha = AppPrefs.isLightTheme() ? 0.88 : AppPrefs.videoCardThemeAlpha();
                fillColor = Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
            } else if (selected) {
                AppPrefs prefs3 = AppPrefs.INSTANCE;
                fillColor = AppPrefs.isLightTheme() ? 0x0D000000 : 0x26FFFFFF;
            }
            bg.setColor(fillColor);
            view.setBackground(bg);

            int textColor;
            if (focused) {
                // Focused text is near-white in both themes because it sits on the theme-colored
                // fill.
                textColor = 0xF5FFFFFF;
            } else if (selected) {
                AppPrefs prefs4 = AppPrefs.INSTANCE;
                textColor = AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF;
            } else {
                AppPrefs prefs5 = AppPrefs.INSTANCE;
                textColor = AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF;
            }
            view.setTextColor(textColor);
        }
    }

    public final TextView createLoadingView(final int messageRes) {
        TextView view = new TextView(activity);
        view.setText(activity.getString(messageRes));
        AppPrefs prefs0 = AppPrefs.INSTANCE;
        view.setTextColor(AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
        AppPrefs prefs1 = AppPrefs.INSTANCE;
        view.setTextSize(2, (float) ((double) 18.0f * AppPrefs.appFontScale()));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public final int dp(int value) {
        // Truncates toward zero: at density 2.75, dp(18) is 49.5 and becomes 49.
        return (int) ((float) value * density);
    }

    /**
     * Static helper that makes an 8dp-rounded background with the same focused fill as
     * updateTabSelection, but an opaque white or dark gray when unfocused instead of a tint.
     */
    public static final GradientDrawable createBackground(EmotePicker self, boolean focused) {
        int color;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(8.0f * self.density);
        if (focused) {
            AppPrefs prefs1 = AppPrefs.INSTANCE;
            int base = AppPrefs.themeColor();
            int tinted = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(base) : base;
            AppPrefs prefs2 = AppPrefs.INSTANCE;
            double alpha = AppPrefs.isLightTheme() ? 0.88 : AppPrefs.videoCardThemeAlpha();
            color = Color.argb((int) (alpha * 255), Color.red(tinted), Color.green(tinted), Color.blue(tinted));
        } else {
            AppPrefs prefs3 = AppPrefs.INSTANCE;
            color = AppPrefs.isLightTheme() ? 0xFFFFFFFF : 0xFF2A2A2A;
        }
        drawable.setColor(color);
        return drawable;
    }
}
