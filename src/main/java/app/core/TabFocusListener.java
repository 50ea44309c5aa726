package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class TabFocusListener implements View.OnFocusChangeListener {

    public final int index;
    public final MutableInt state;
    public final TextView label;
    public final List options;
    public final FrameLayout container;
    public final SettingsPanel2 host;
    public final ArrayList buttons;

    /** The dynamic feed's form (its category tab at source index); null in the settings form. */
    public final DynamicFeedView feed;

    /** The user page search panel's form (kind 16): the tab's select action and the panel. */
    public final Action action;
    public final BiliSpaceSearch search;

    /** The watch statistics page's form: the period tab's period in seconds and the page. */
    public long period;
    public WatchStatsView stats;

    /**
     * A period tab of the watch statistics page: focused it takes the accent fill and shows its
     * period (the row's Enter is taken by the focus row, so the focus selects); unfocused it gets
     * the page's tab colours back.
     */
    public TabFocusListener(TextView tab, long period, WatchStatsView stats) {
        this(-1, null, null, null, tab, null, null);
        this.period = period;
        this.stats = stats;
    }

    /**
     * A result tab of the user page's search panel: focused it selects its tab (unless tabs switch
     * on click); either way the panel's tabs are restyled.
     */
    public TabFocusListener(Action action, BiliSpaceSearch search, int kind) {
        this.index = kind;
        this.state = null;
        this.label = null;
        this.options = null;
        this.container = null;
        this.host = null;
        this.buttons = null;
        this.feed = null;
        this.action = action;
        this.search = search;
    }

    /**
     * A dynamic feed category tab: focused it takes the accent fill and, unless tabs switch on
     * click or the tab reorder runs, selects its tab; unfocused it gets the feed's tab style.
     */
    public TabFocusListener(TextView tab, DynamicFeedView feed, int index, int kind) {
        this.index = index;
        this.state = null;
        this.label = tab;
        this.options = null;
        this.container = null;
        this.host = null;
        this.buttons = null;
        this.feed = feed;
        this.action = null;
        this.search = null;
    }

    public TabFocusListener(int index, MutableInt state, SettingsPanel2 host, FrameLayout container, TextView label, ArrayList buttons, List options) {
        this.feed = null;
        this.action = null;
        this.search = null;
        this.index = index;
        this.state = state;
        this.label = label;
        this.options = options;
        this.container = container;
        this.host = host;
        this.buttons = buttons;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        WatchStatsView stats = this.stats;
        if (stats != null) {
            stats.tabsFocused = hasFocus;
            android.graphics.drawable.GradientDrawable bg = (android.graphics.drawable.GradientDrawable) this.label.getBackground();
            if (hasFocus) {
                int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
                double opacity = !AppPrefs.isLightTheme() ? AppPrefs.videoCardThemeAlpha() : 0.88d;
                bg.setColor(android.graphics.Color.argb((int) (255.0d * opacity), android.graphics.Color.red(accent),
                        android.graphics.Color.green(accent), android.graphics.Color.blue(accent)));
                this.label.setTextColor(-167772161);
                if (stats.defaultPeriod != this.period) {
                    stats.defaultPeriod = this.period;
                    stats.updateTabColors();
                    stats.reloadStats();
                }
            } else {
                bg.setColor(android.graphics.Color.TRANSPARENT);
                stats.updateTabColors();
            }
            return;
        }
        if (this.search != null) {
            if (hasFocus && AppPrefs.tabSwitchPolicy() != 1) {
                this.action.invoke();
            }
            this.search.refreshTabs();
            return;
        }
        DynamicFeedView feed = this.feed;
        if (feed != null) {
            RotatingFocusController reorder = feed.focusController;
            if (hasFocus) {
                int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.accentColor()) : AppPrefs.accentColor();
                double opacity = !AppPrefs.isLightTheme() ? AppPrefs.videoCardThemeAlpha() : 0.88d;
                ((android.graphics.drawable.GradientDrawable) this.label.getBackground()).setColor(android.graphics.Color.argb(
                        (int) (255.0d * opacity), android.graphics.Color.red(accent), android.graphics.Color.green(accent), android.graphics.Color.blue(accent)));
                this.label.setTextColor(-167772161);
                if (AppPrefs.tabSwitchPolicy() != 1 && !reorder.running) {
                    feed.selectTab(this.index);
                }
            } else {
                if (reorder.running) {
                    reorder.stopShake();
                }
                feed.updateTabStyles();
            }
            return;
        }
        // Checked before the page switch, so refocusing the current tab does not rebuild the page.
        boolean alreadySelected = this.index == this.state.value;
        if (hasFocus && !alreadySelected) {
            SettingsPanel2.showLaunchLogPage(this.options, this.state, this.container, this.host, this.buttons, this.index);
        }
        // Read again after the switch so the style matches the current state. A tab that loses
        // focus is also restyled here.
        boolean selected = this.index == this.state.value;
        SettingsPanel2.styleCategoryTab(this.label, selected, hasFocus);
    }
}
