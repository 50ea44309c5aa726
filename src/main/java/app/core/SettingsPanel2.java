package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings screen. Its plug-in category lists every plug-in in ItemRegistry as a card (built
 * by UiTask2) with an enable switch; an enabled card expands into the plug-in's own options,
 * which are saved through the plug-in's saveConfig into "app_prefs" and take effect at once.
 */
public final class SettingsPanel2 extends FrameLayout implements ResultListener2 {
    public final float density;
    /**
     * True while rows are re-synced (a plug-in card, DeferredSettingsAction): the category tabs
     * leave their focus look alone meanwhile (FocusStyleListener mode 7).
     */
    public boolean attached;
    public OverlayDismisser popup;
    /**
     * Plug-in id to the card's re-sync action (DeferredSettingsAction phase 1); a change from the
     * config server runs it (TabRefreshTask).
     */
    public final LinkedHashMap pluginRows = new LinkedHashMap();
    public Long firstCategoryMs;
    /**
     * Index of the category shown, in categories(panel).
     */
    public int refreshJob;
    public final LinearLayout contentLayout;
    /**
     * The category tabs on the left, in categories(panel) order; D-pad left from a row returns to
     * the selected one.
     */
    public final ArrayList<TextView> navItems = new ArrayList<>();
    public int selectedCategory;
    /**
     * Rows built on the current page that re-read their value when settings change.
     */
    public final ArrayList rowViews = new ArrayList();
    /**
     * Sub-labels of the current page that re-read their text when settings are refreshed.
     */
    public final ArrayList subEntries = new ArrayList();
    /**
     * Counts the pages shown: the queued row builders of an older page stop (PlayerTask7 11).
     */
    public long generation;
    /**
     * The main thread's handler: the row builders of a page run on it, a batch a turn.
     */
    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * The index, among the page's focusable rows, that had focus before the page was drawn again;
     * -1 when none. It gets focus back once the last row is built.
     */
    public int pendingFocusIndex = -1;
    /**
     * The scroll position of the page before it was drawn again; -1 when another page is shown.
     */
    public int pendingScrollY = -1;
    public final LinearLayout navLayout;
    public final ScrollContainer contentContainer2;
    /**
     * The index a choice popup starts on when the row has no valid selection.
     */
    public static final int defaultSelection = 0;
    /**
     * The view id of the first swatch of the last colour row built (ColorPickerRowBuilder).
     */
    public static int firstSwatchId;

    public SettingsPanel2(Context context) {
        super(context);
        this.density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        this.navLayout = new LinearLayout(context);
        this.navLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(this.navLayout, new LinearLayout.LayoutParams((int) (160 * this.density), -1));
        this.contentContainer2 = new ScrollContainer(context);
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentContainer2.addView(this.contentLayout, new ViewGroup.LayoutParams(-1, -2));
        root.addView(this.contentContainer2, new LinearLayout.LayoutParams(0, -1, 1.0f));
        addView(root, new FrameLayout.LayoutParams(-1, -1));
        rebuildCategories();
        applyScrollbarStyle();
        showCategory(0);
    }

    /**
     * Rebuilds the category tabs from categories(panel).
     */
    public final void rebuildCategories() {
        this.navLayout.removeAllViews();
        this.navItems.clear();
        // The search entry above the categories: focusing it shows the search page, a click
        // also moves focus into its input.
        FrameLayout search = new FrameLayout(getContext());
        int searchPad = (int) (12 * this.density);
        search.setPadding(searchPad, searchPad, searchPad, searchPad);
        search.setFocusable(true);
        search.setClickable(true);
        GradientDrawable searchBackground = new GradientDrawable();
        searchBackground.setCornerRadius(8 * this.density);
        search.setBackground(searchBackground);
        ImageView searchIcon = new ImageView(getContext());
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        int iconSize = (int) (20 * this.density);
        search.addView(searchIcon, new FrameLayout.LayoutParams(iconSize, iconSize, android.view.Gravity.CENTER_VERTICAL));
        TextView searchLabel = new TextView(getContext());
        searchLabel.setText(getContext().getString(R.string.settings_row_search));
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER_VERTICAL);
        labelParams.leftMargin = iconSize + searchPad / 2;
        search.addView(searchLabel, labelParams);
        search.setOnFocusChangeListener(new ButtonFocusListener(search, searchIcon, searchLabel, this));
        search.setOnClickListener(new ActionClickListener2(this, 0));
        search.setOnKeyListener(new FocusKeyListener(this, 0));
        this.navLayout.addView(search);
        for (Object label : categories(this)) {
            TextView tab = new TextView(getContext());
            tab.setText((String) label);
            int pad = (int) (12 * this.density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setFocusable(true);
            tab.setOnClickListener(new CategoryTabClick(this, this.navItems.size()));
            tab.setOnKeyListener(new KeyNavigationListener2(this.navItems.size(), 4, this));
            tab.setBackground(new GradientDrawable());
            tab.setOnFocusChangeListener(new FocusStyleListener(this, tab, this.navItems.size(), 7));
            this.navItems.add(tab);
            this.navLayout.addView(tab);
        }
        updateNavHighlight();
    }

    /**
     * Shows category index (kept in range) in the content area.
     */
    public final void showCategory(int index) {
        List list = categories(this);
        int previous = this.selectedCategory;
        this.selectedCategory = Math.max(0, Math.min(index, list.size() - 1));
        View focused = this.contentLayout.findFocus();
        // A page drawn again while it holds the focus (below) keeps the place it holds it for.
        this.pendingFocusIndex = focused != null && previous == this.selectedCategory ? (focused == this.contentLayout
                ? this.pendingFocusIndex : pageFocusables().indexOf(focused)) : -1;
        this.pendingScrollY = previous == this.selectedCategory ? this.contentContainer2.getScrollY() : -1;
        // While its rows are drawn again the page holds the focus (a focused row that goes drops it
        // to the sidebar's Home, which switches the page); restoreFocus gives it to the row again.
        if (this.pendingFocusIndex >= 0) {
            holdFocus(this.contentLayout);
        }
        this.generation++;
        this.refreshJob = this.selectedCategory;
        this.rowViews.clear();
        this.subEntries.clear();
        this.contentSession = null;
        String id = (String) categoryIds(this).get(this.selectedCategory);
        if ("plugins".equals(id)) {
            renderPluginsPage();
            restoreFocus(new java.util.ArrayDeque(), 0, this.generation);
        } else {
            this.contentLayout.removeAllViews();
            SettingsPanel builder = buildPage(id);
            this.contentLayout.addView(builder.container);
            // The page's rows are built 8 a handler turn (PlayerTask7 11), the first 8 now, so a
            // long page does not hold the main thread; showing another page stops the rest.
            java.util.ArrayDeque queue = new java.util.ArrayDeque(builder.getPendingCallbacks());
            builder.getPendingCallbacks().clear();
            new PlayerTask7(this.generation, this, queue).run();
            addPageExtras(id);
        }
        updateNavHighlight();
    }

    /**
     * Runs up to batch of the queued row builders of page generation; nothing when another page
     * has been shown since. When the last one has run, a page drawn again gets its scroll position
     * back, and the row at the place that had focus (the last row when fewer are left) gets it
     * back unless the focus has moved on meanwhile.
     */
    public final void restoreFocus(java.util.ArrayDeque queue, int batch, long generation) {
        for (int i = 0; i < batch && !queue.isEmpty() && generation == this.generation; i++) {
            ((ItemSource) queue.poll()).invoke();
        }
        if (!queue.isEmpty() || generation != this.generation) {
            return;
        }
        if (this.pendingScrollY >= 0) {
            this.contentContainer2.scrollTo(0, this.pendingScrollY);
            this.pendingScrollY = -1;
        }
        if (this.pendingFocusIndex >= 0) {
            ArrayList<View> rows = this.contentLayout.getFocusables(View.FOCUS_DOWN);
            if (this.contentLayout.isFocused() && !rows.isEmpty()) {
                rows.get(Math.min(this.pendingFocusIndex, rows.size() - 1)).requestFocus();
            }
            this.pendingFocusIndex = -1;
        }
        if (!this.contentLayout.isFocused()) {
            this.contentLayout.setFocusable(false);
        }
    }

    /**
     * Draws the current category again, so rows pick up changed settings.
     */
    public final void refreshSettings() {
        showCategory(this.selectedCategory);
    }

    /**
     * The content's scroll bar follows the "scrollbar_enabled" setting.
     */
    public final void applyScrollbarStyle() {
        this.contentContainer2.setVerticalScrollBarEnabled(AppPrefs.getBoolPref("scrollbar_enabled", true));
    }

    /**
     * After a theme colour change: every text colour and background fill in the tree that equals
     * a key of colors gets the mapped colour.
     */
    public static void recolorViews(Map colors, View view) {
        if (view instanceof TextView) {
            Object mapped = colors.get(Integer.valueOf(((TextView) view).getCurrentTextColor()));
            if (mapped != null) {
                ((TextView) view).setTextColor(((Integer) mapped).intValue());
            }
        }
        if (view.getBackground() instanceof GradientDrawable && android.os.Build.VERSION.SDK_INT >= 24) {
            GradientDrawable background = (GradientDrawable) view.getBackground();
            if (background.getColor() != null) {
                Object mapped = colors.get(Integer.valueOf(background.getColor().getDefaultColor()));
                if (mapped != null) {
                    background.setColor(((Integer) mapped).intValue());
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recolorViews(colors, group.getChildAt(i));
            }
        }
    }

    public static final class CategoryTabClick implements View.OnClickListener {
        public final SettingsPanel2 panel;
        public final int index;

        public CategoryTabClick(SettingsPanel2 panel, int index) {
            this.panel = panel;
            this.index = index;
        }

        @Override
        public final void onClick(View view) {
            this.panel.showCategory(this.index);
        }
    }

    /**
     * While on the main screen, the panel is registered with the plug-in config server, so changes
     * made from a phone reload its plug-in page (TabRefreshTask).
     */
    public PanelHost configServerHost;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.configServerHost == null && getContext() instanceof com.elvetix.bt.NativeMainActivity) {
            this.configServerHost = new PanelHost(this, (com.elvetix.bt.NativeMainActivity) getContext());
            PluginConfigServer.connections.add(this.configServerHost);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.configServerHost != null) {
            PluginConfigServer.connections.remove(this.configServerHost);
            this.configServerHost = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * DOWN from a page's last row stays on it: the category tab it would reach shows its own page.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        return direction == FOCUS_DOWN && this.contentLayout.findFocus() == focused && !this.contentLayout.getFocusables(FOCUS_DOWN).contains(next) ? focused : next;
    }

    /**
     * The category labels, in nav order.
     */
    public static List categories(SettingsPanel2 panel) {
        ArrayList list = new ArrayList();
        for (Object id : categoryIds(panel)) {
            list.add(categoryLabel(panel, (String) id));
        }
        return list;
    }

    /**
     * The category ids in nav order. Security is index 1 and the device page (sleep timer) index
     * 7, as the PIN and sleep-timer callbacks focus them; the developer page follows only while
     * developer mode is on.
     */
    public static List categoryIds(SettingsPanel2 panel) {
        ArrayList list = new ArrayList(java.util.Arrays.asList("playback", "security", "danmaku", "interface", "plugins", "other", "about", "device"));
        if (AppPrefs.getBoolPref("developer_mode", false)) {
            list.add("developer");
        }
        return list;
    }

    public static String categoryLabel(SettingsPanel2 panel, String id) {
        Context c = panel.getContext();
        switch (id) {
            case "playback":
                return c.getString(R.string.settings_nav_playback);
            case "security":
                return c.getString(R.string.settings_nav_security);
            case "danmaku":
                return c.getString(R.string.settings_nav_danmaku);
            case "interface":
                return c.getString(R.string.settings_nav_interface);
            case "plugins":
                return c.getString(R.string.settings_nav_plugins);
            case "other":
                return c.getString(R.string.settings_nav_other);
            case "about":
                return c.getString(R.string.settings_nav_about);
            case "device":
                return c.getString(R.string.settings_nav_device);
            default:
                return c.getString(R.string.settings_nav_developer);
        }
    }

    /**
     * Rebuilds the plug-in page: one card per registered plug-in, enabled as PluginPrefs says.
     */
    public final void renderPluginsPage() {
        this.contentLayout.removeAllViews();
        this.pluginRows.clear();
        SettingsPanel builder = buildPluginsPage();
        builder.invoke();
        this.contentLayout.addView(builder.container);
    }

    /**
     * The plug-in page's rows, queued and not yet built.
     */
    public final SettingsPanel buildPluginsPage() {
        SharedPreferences prefs = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        SettingsPanel builder = new SettingsPanel(this);
        builder.title = getContext().getString(R.string.settings_nav_plugins);
        for (Object item : new ArrayList(ItemRegistry.instance.items)) {
            Plugin plugin = (Plugin) item;
            // The same rule as the config server: BLana is offered only while discovery is on.
            if (!PluginConfigServer.isPluginEnabled(plugin.getId())) {
                continue;
            }
            builder.invoke(plugin.getName(), plugin.getDescription(), null,
                    new UiTask2(PluginPrefs.isPluginEnabled(prefs, plugin.getId()), this, plugin, builder, prefs));
        }
        return builder;
    }

    /**
     * The "plug-in discovery" switch: stores it (it decides whether BLana is offered) and redraws
     * the plug-in page.
     */
    public static void setPluginDiscoveryEnabled(SettingsPanel2 panel, Boolean enabled) {
        AppPrefs.putBoolPref("blana_discovery_enabled", enabled.booleanValue());
        refreshPluginsIfFocused(panel, enabled);
    }

    /**
     * Redraws the plug-in page when it is the category on screen.
     */
    public static void refreshPluginsIfFocused(SettingsPanel2 panel, Boolean changed) {
        List list = categories(panel);
        if (panel.selectedCategory >= 0 && panel.selectedCategory < list.size()
                && panel.getContext().getString(R.string.settings_nav_plugins).equals(list.get(panel.selectedCategory))) {
            panel.renderPluginsPage();
        }
    }

    /**
     * Where the main screen's focus is (sidebar, the category tabs, or a page); the selected
     * category tab's fill follows it (FocusStyleListener mode 7).
     */
    public ActiveRegion activeRegion = ActiveRegion.CONTENT;

    @Override
    public final void onResult(ActiveRegion region) {
        this.activeRegion = region;
        updateNavHighlight();
    }

    /**
     * Text colour of a category tab without focus: the accent for the selected one.
     */
    public final int getDividerColor(boolean selected) {
        return selected ? toggleColor(true) : (AppPrefs.isLightTheme() ? -1728053248 : -905969665);
    }

    public static int toggleColor(boolean enabled) {
        if (enabled) {
            return AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        }
        return AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
    }

    /**
     * Flips the plug-in on or off, stores it with PluginPrefs and updates the card. Switching off
     * collapses the card's options.
     */
    public static void togglePluginEnabled(Flag enabled, Plugin plugin, Flag expanded, LinearLayout details, SharedPreferences prefs, TextView toggleView, SettingsPanel2 panel, TextView statusView) {
        enabled.value = !enabled.value;
        PluginPrefs.setPluginEnabled(prefs, plugin.getId(), enabled.value);
        toggleView.setText(panel.getContext().getString(enabled.value ? R.string.settings_plugins_enabled : R.string.settings_plugins_disabled));
        SettingsPanel.setValueColor(toggleView, toggleColor(enabled.value));
        if (!enabled.value && expanded.value) {
            expanded.value = false;
            details.removeAllViews();
            details.setVisibility(View.GONE);
        }
        updateStatus(enabled, plugin, statusView, expanded, panel);
    }

    /**
     * Opens or closes an enabled plug-in's options below its card.
     */
    public static void toggleSubsection(Flag enabled, Plugin plugin, Flag expanded, LinearLayout details, TextView statusView, SettingsPanel2 panel, SharedPreferences prefs) {
        expanded.value = !expanded.value;
        if (expanded.value) {
            renderSectionContent(details, enabled, plugin, panel, prefs);
        } else {
            details.removeAllViews();
            details.setVisibility(View.GONE);
        }
        updateExpandLabel(enabled, plugin, statusView, expanded, panel);
    }

    /**
     * The status line under an enabled card says whether its options are open; it is hidden while
     * the plug-in is off.
     */
    public static void updateStatus(Flag enabled, Plugin plugin, TextView statusView, Flag expanded, SettingsPanel2 panel) {
        if (!enabled.value) {
            statusView.setVisibility(View.GONE);
            return;
        }
        String text = expanded.value ? "\u25BC" : "\u25B6";
        if (plugin instanceof SponsorBlockPlugin && ((SponsorBlockPlugin) plugin).statusText != null) {
            text = text + " " + ((SponsorBlockPlugin) plugin).statusText;
        }
        statusView.setText(text);
        statusView.setVisibility(View.VISIBLE);
    }

    public static void updateExpandLabel(Flag enabled, Plugin plugin, TextView statusView, Flag expanded, SettingsPanel2 panel) {
        updateStatus(enabled, plugin, statusView, expanded, panel);
    }

    /**
     * Builds the plug-in's own options into details and shows them.
     */
    public static void renderSectionContent(LinearLayout details, Flag enabled, Plugin plugin, SettingsPanel2 panel, SharedPreferences prefs) {
        panel.clearSection(details);
        details.setVisibility(View.VISIBLE);
        if (plugin instanceof SponsorBlockPlugin) {
            renderSponsorSection(details, (SponsorBlockPlugin) plugin, prefs, panel);
        } else if (plugin instanceof DanmakuBlockPlugin) {
            refreshDanmakuBlock(details, (DanmakuBlockPlugin) plugin, prefs, panel, null);
        } else if (plugin instanceof TitleShieldPlugin) {
            refreshTsBlockSection(details, (TitleShieldPlugin) plugin, prefs, panel, null);
        } else if (plugin instanceof RegionUnlockPlugin) {
            refreshPluginSection(details, (RegionUnlockPlugin) plugin, prefs, panel, null);
        } else if (plugin instanceof BlanaPlugin) {
            renderBlanaSection(details, (BlanaPlugin) plugin, prefs, panel);
        } else if (plugin instanceof CustomCdnPlugin) {
            renderCdnSection(details, (CustomCdnPlugin) plugin, prefs, panel);
        }
    }

    // ---------- rows ----------

    public final TextView addRow(LinearLayout parent, String text, View.OnClickListener onClick) {
        TextView row = new TextView(getContext());
        row.setText(text);
        int pad = (int) (8 * this.density);
        row.setPadding(pad * 2, pad, pad, pad);
        row.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        row.setFocusable(true);
        row.setClickable(true);
        row.setOnClickListener(onClick);
        parent.addView(row, new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    public final void addHeader(LinearLayout parent, String text) {
        TextView header = new TextView(getContext());
        header.setText(text);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        int pad = (int) (8 * this.density);
        header.setPadding(pad, pad, pad, 0);
        header.setTextColor(toggleColor(true));
        parent.addView(header);
    }

    /**
     * Empties a plug-in section before its rows are drawn again. When one of its rows has the
     * focus, the section holds it meanwhile (a focused row that goes drops the focus to the
     * sidebar, which switches the page), and once the rows are back the row with the same text
     * gets it (an add row), else the row at the same place (a switched or removed one), unless
     * the redraw focused one itself.
     */
    public final void clearSection(LinearLayout details) {
        View focused = details.findFocus();
        if (focused != null && focused != details) {
            int index = details.getFocusables(View.FOCUS_DOWN).indexOf(focused);
            String text = focused instanceof TextView ? ((TextView) focused).getText().toString() : null;
            holdFocus(details);
            this.handler.post(() -> {
                ArrayList<View> rows = details.getFocusables(View.FOCUS_DOWN);
                if (details.isFocused() && !rows.contains(details) && !rows.isEmpty()) {
                    View target = rows.get(Math.min(index, rows.size() - 1));
                    for (View row : rows) {
                        target = row instanceof TextView && ((TextView) row).getText().toString().equals(text) ? row : target;
                    }
                    target.requestFocus();
                }
                if (!details.isFocused()) {
                    details.setFocusable(false);
                }
            });
        }
        details.removeAllViews();
    }

    /**
     * Gives group itself the focus of its focused row, so its rows can be removed and drawn again.
     */
    public static void holdFocus(ViewGroup group) {
        group.setFocusable(true);
        group.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        group.requestFocus();
        group.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public final String onOff(boolean on) {
        return getContext().getString(on ? R.string.common_on : R.string.common_off);
    }

    /**
     * Asks for one line of text; a blank answer does nothing.
     */
    public final void promptText(String title, String initial, ValueTransform onText) {
        EditText input = new EditText(getContext());
        input.setSingleLine(true);
        input.setText(initial);
        okReachable(new AlertDialog.Builder(getContext()).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, new PromptListener(input, onText))
                .setNegativeButton(android.R.string.cancel, null).show());
    }

    /**
     * Links Cancel and OK by their ids: with a long text in the field, DOWN goes to Cancel and the
     * key search from Cancel does not find OK.
     */
    private static void okReachable(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setNextFocusRightId(android.R.id.button1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setNextFocusLeftId(android.R.id.button2);
    }

    /**
     * A dialog with a name and a URL field starting from name and url; OK hands both, trimmed, to
     * onOk when neither is blank (DialogClickListener of that mode).
     */
    public final void showNameUrlDialog(String title, String name, String url, BinaryFunction onOk, int mode) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * this.density);
        layout.setPadding(padding, padding, padding, 0);
        EditText nameInput = new EditText(getContext());
        nameInput.setHint(getContext().getString(R.string.settings_plugin_region_unlock_name_hint));
        nameInput.setText(name);
        EditText urlInput = new EditText(getContext());
        urlInput.setHint(getContext().getString(R.string.settings_plugin_region_unlock_url_hint));
        urlInput.setSingleLine(true);
        urlInput.setText(url);
        layout.addView(nameInput);
        layout.addView(urlInput);
        okReachable(new AlertDialog.Builder(getContext()).setTitle(title).setView(layout)
                .setPositiveButton(getContext().getString(R.string.common_ok), new DialogClickListener(nameInput, urlInput, onOk, mode))
                .setNegativeButton(getContext().getString(R.string.common_cancel), null).show());
    }

    /**
     * The text dialog titled key, its input starting from the action's tag; OK hands the text to
     * the action.
     */
    public final void showInputDialog(String key, InputDialogAction action) {
        promptText(key, action.tag != null ? action.tag : "", action);
    }

    public final void toast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A titled list of read-only values, as the cloud-rule overview shows them.
     */
    public static void addSection(LinearLayout sections, SettingsPanel2 panel, String title, List items) {
        panel.addHeader(sections, title + " (" + items.size() + ")");
        for (Object item : items) {
            TextView row = new TextView(panel.getContext());
            row.setText(String.valueOf(item));
            int pad = (int) (4 * panel.density);
            row.setPadding(pad * 4, pad, pad, pad);
            row.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
            sections.addView(row);
        }
    }

    // ---------- sponsor-segment skipping ----------

    public static void renderSponsorSection(LinearLayout details, SponsorBlockPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel) {
        panel.clearSection(details);
        Binder cfg = plugin.config;
        int[] labels = {R.string.settings_plugin_sb_enabled, R.string.settings_plugin_sb_auto_skip, R.string.settings_plugin_sb_show_toast,
                R.string.settings_plugin_sb_show_markers, R.string.settings_plugin_sb_mute_segments};
        boolean[] values = {cfg.enabled, cfg.autoSkip, cfg.showToast, cfg.showMarkers, cfg.muteSegments};
        for (int i = 0; i < labels.length; i++) {
            panel.addRow(details, panel.getContext().getString(labels[i], panel.onOff(values[i])), new SponsorFlagClick(panel, plugin, prefs, details, i, !values[i]));
        }
        panel.addRow(details, panel.getContext().getString(R.string.settings_plugin_sb_threshold, Integer.valueOf(cfg.threshold)), new SponsorThresholdClick(panel, plugin, prefs, details));
        for (Object item : SponsorBlockPlugin.categories) {
            SaveResult category = (SaveResult) item;
            String key = (String) category.first;
            LinearLayout row = new LinearLayout(panel.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            ImageView icon = new ImageView(panel.getContext());
            TextView label = new TextView(panel.getContext());
            label.setText(panel.getContext().getString(((Integer) category.second).intValue()));
            row.addView(icon);
            row.addView(label);
            row.setFocusable(true);
            Flag checked = new Flag();
            checked.value = Boolean.TRUE.equals(cfg.categories.get(key));
            applyCheck(icon, label, checked.value, panel);
            row.setOnKeyListener(new EnterKeyListener(checked, cfg, key, plugin, prefs, panel, icon, row, label));
            row.setOnClickListener(new RegionItemClickListener(checked, cfg, key, plugin, prefs, panel, icon, row, label));
            details.addView(row);
        }
    }

    public static void applyCheck(ImageView icon, TextView label, boolean checked, SettingsPanel2 panel) {
        label.setText((checked ? "\u2611 " : "\u2610 ") + label.getText().toString().replaceFirst("^[\u2611\u2610] ", ""));
        icon.setAlpha(checked ? 1.0f : 0.4f);
    }

    /**
     * Switches one skip category on or off in the sponsor config and saves it.
     */
    public static void toggleItem(Flag checked, Binder cfg, String key, SponsorBlockPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel, ImageView icon, LinearLayout row, TextView label) {
        checked.value = !checked.value;
        cfg.categories.put(key, Boolean.valueOf(checked.value));
        plugin.saveConfig(prefs, cfg);
        applyCheck(icon, label, checked.value, panel);
    }

    // ---------- danmaku block ----------

    /**
     * Lists the local danmaku rules (each row removes its rule) with rows to add a keyword, an
     * exact match or a regex, and the cloud rule count. A regex that does not compile is refused.
     * focusKey "cloud_refresh" (CloudRefreshTask) gives the cloud rules row the focus.
     */
    public static void refreshDanmakuBlock(LinearLayout details, DanmakuBlockPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel, String focusKey) {
        panel.clearSection(details);
        DanmakuBlockConfig cfg = plugin.config;
        Context c = panel.getContext();
        panel.addRow(details, c.getString(R.string.settings_plugin_dm_cloud_sync, panel.onOff(cfg.cloudSyncEnabled)), new DanmakuEdit(panel, plugin, prefs, details, 3, null));
        if (cfg.cloudSyncEnabled) {
            TextView cloud = panel.addRow(details, panel.getContext().getString(R.string.settings_plugin_dm_cloud_rules_title, Integer.valueOf(plugin.getCloudRuleCount())), new DanmakuEdit(panel, plugin, prefs, details, 4, null));
            if ("cloud_refresh".equals(focusKey)) {
                cloud.requestFocus();
            }
        }
        List[] lists = {cfg.partialKeywords, cfg.exactKeywords, cfg.regexPatterns};
        int[] titles = {R.string.settings_plugin_dm_cloud_section_keywords, R.string.settings_plugin_dm_section_exact, R.string.settings_plugin_dm_cloud_section_regex};
        for (int i = 0; i < 3; i++) {
            panel.addHeader(details, c.getString(titles[i]));
            for (Object rule : lists[i]) {
                panel.addRow(details, "\u2716 " + rule, new DanmakuEdit(panel, plugin, prefs, details, 10 + i, (String) rule));
            }
            panel.addRow(details, "+ " + c.getString(DANMAKU_ADD_TITLES[i]), new DanmakuEdit(panel, plugin, prefs, details, i, null));
        }
    }

    /** The add row and prompt of danmaku list 0 (partial keywords), 1 (exact) and 2 (regex). */
    public static final int[] DANMAKU_ADD_TITLES = {R.string.settings_plugin_dm_add_keyword, R.string.settings_plugin_dm_add_exact, R.string.settings_plugin_dm_add_regex};

    /**
     * Adds a rule to list 0 (partial keywords), 1 (exact) or 2 (regex) and saves; returns false and
     * changes nothing for a blank rule, a duplicate or a regex that does not compile.
     */
    public static boolean addDanmakuRule(DanmakuBlockPlugin plugin, SharedPreferences prefs, int list, String rule) {
        String text = rule.trim();
        DanmakuBlockConfig cfg = plugin.config;
        List target = list == 0 ? cfg.partialKeywords : list == 1 ? cfg.exactKeywords : cfg.regexPatterns;
        if (text.length() == 0 || target.contains(text)) {
            return false;
        }
        if (list == 2) {
            try {
                new RegexPattern(text);
            } catch (RuntimeException e) {
                return false;
            }
        }
        ArrayList copy = new ArrayList(target);
        copy.add(text);
        plugin.saveConfig(prefs, new DanmakuBlockConfig(list == 0 ? copy : cfg.partialKeywords, list == 1 ? copy : cfg.exactKeywords,
                list == 2 ? copy : cfg.regexPatterns, cfg.devOverlay, cfg.renderStats, cfg.cloudSyncEnabled));
        return true;
    }

    public static void removeDanmakuRule(DanmakuBlockPlugin plugin, SharedPreferences prefs, int list, String rule) {
        DanmakuBlockConfig cfg = plugin.config;
        ArrayList p = new ArrayList(cfg.partialKeywords);
        ArrayList e = new ArrayList(cfg.exactKeywords);
        ArrayList r = new ArrayList(cfg.regexPatterns);
        (list == 0 ? p : list == 1 ? e : r).remove(rule);
        plugin.saveConfig(prefs, new DanmakuBlockConfig(p, e, r, cfg.devOverlay, cfg.renderStats, cfg.cloudSyncEnabled));
    }

    // ---------- title shield ----------

    /** The title filter's lists as the page shows them: their names, and PrefsFilterAction's kinds that add to and remove from each. */
    public static final int[][] TITLE_LISTS = {{R.string.settings_plugin_ts_home_keywords, 6, 7}, {R.string.settings_plugin_ts_home_regex, 8, 9},
            {R.string.settings_plugin_ts_tag_keywords, 10, 11}, {R.string.settings_plugin_ts_tag_regex, 1, 2},
            {R.string.settings_plugin_ts_article_keywords, 0, 3}, {R.string.settings_plugin_ts_article_regex, 4, 5}};

    public static List[] titleLists(TitleShieldConfig cfg) {
        return new List[] {cfg.homeKeywords, cfg.homeRegex, cfg.homeTagKeywords, cfg.homeTagRegex, cfg.articleKeywords, cfg.articleRegex};
    }

    /**
     * Lists the home titles', home tags' and column titles' keywords and patterns (each row removes
     * its entry) with a row to add to each list. focusKey, the index of a list, gives its add row
     * the focus before the old rows go, so the focus stays on the page.
     */
    public static void refreshTsBlockSection(LinearLayout details, TitleShieldPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel, String focusKey) {
        int old = details.getChildCount();
        List[] lists = titleLists(plugin.config);
        for (int i = 0; i < lists.length; i++) {
            panel.addHeader(details, panel.getContext().getString(TITLE_LISTS[i][0]));
            for (Object rule : lists[i]) {
                panel.addRow(details, "\u2716 " + rule, new TitleShieldEdit(panel, plugin, prefs, details, i, (String) rule));
            }
            TextView add = panel.addRow(details, "+ " + panel.getContext().getString(i % 2 == 0 ? R.string.settings_plugin_ts_add_keyword
                    : R.string.settings_plugin_ts_add_regex), new TitleShieldEdit(panel, plugin, prefs, details, i, null));
            if (String.valueOf(i).equals(focusKey)) {
                add.requestFocus();
            }
        }
        details.removeViews(0, old);
    }

    // ---------- region unlock ----------

    /**
     * Lists the proxy servers, the per-server seconds (PinEntryAction 3) and the auto-switch flag,
     * and a row to add a server (name and URL, BoundFunction 1). A server's row offers on/off, its area, edit
     * and delete (ActionMenuTask); after a change the section is redrawn (PreferenceSaveAction)
     * with focus on the server that focusKey ("name|url") names.
     */
    public static void refreshPluginSection(LinearLayout details, RegionUnlockPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel, String focusKey) {
        panel.clearSection(details);
        TextView auto = panel.addRow(details, "", null);
        Flag autoFlag = new Flag();
        autoFlag.value = plugin.config.autoSwitch;
        auto.setText(panel.getContext().getString(R.string.settings_plugin_region_unlock_auto_switch, panel.onOff(autoFlag.value)));
        auto.setOnClickListener(new RegionEdit(panel, plugin, prefs, details, 3, null, autoFlag, auto));
        TextView seconds = panel.addRow(details, panel.getContext().getString(R.string.settings_plugin_blana_seconds, Integer.valueOf(plugin.config.durationSeconds)), null);
        seconds.setOnClickListener(new SecondsChoice(panel, plugin, prefs, seconds, plugin.config.durationSeconds, 3));
        for (Object item : plugin.config.regions) {
            RegionEntry entry = (RegionEntry) item;
            TextView row = panel.addRow(details, (entry.enabled ? "\u2611 " : "\u2610 ") + entry.name + "  " + entry.baseUrl
                    + (entry.area.length() > 0 ? "  [" + panel.getRegionUnlockLabel(entry.area) + "]" : ""),
                    new RegionEdit(panel, plugin, prefs, details, 1, entry, null, null));
            if ((entry.name + "|" + entry.baseUrl).equals(focusKey)) {
                row.requestFocus();
            }
        }
        panel.addRow(details, "+ " + panel.getContext().getString(R.string.settings_plugin_region_unlock_add), new RegionEdit(panel, plugin, prefs, details, 0, null, null, null));
    }

    /**
     * The areas a region server can ask its proxy for ("" none: the proxy's own), in the order of
     * the area popup (ActionMenuTask 0).
     */
    public final List categories = java.util.Arrays.asList("", "hk", "tw", "th", "cn");

    /** The name shown for an area of categories: its country's name, or "auto" for none. */
    public final String getRegionUnlockLabel(String area) {
        if (area.length() == 0) {
            return getContext().getString(R.string.quality_auto);
        }
        return new java.util.Locale("", area.toUpperCase(java.util.Locale.ROOT)).getDisplayCountry();
    }

    /**
     * The seconds row of the BLana (kind 2) and region (kind 3) sections: a popup of the seconds
     * a server gets before the next is tried; the choice goes to PinEntryAction of that kind.
     */
    public static final class SecondsChoice implements View.OnClickListener {
        public final SettingsPanel2 panel;
        public final Plugin plugin;
        public final SharedPreferences prefs;
        public final TextView label;
        public final MutableInt selected = new MutableInt();
        public final int kind;

        public SecondsChoice(SettingsPanel2 panel, Plugin plugin, SharedPreferences prefs, TextView label, int current, int kind) {
            this.panel = panel;
            this.plugin = plugin;
            this.prefs = prefs;
            this.label = label;
            this.kind = kind;
            this.selected.value = SECONDS_OPTIONS.indexOf(Integer.valueOf(current));
        }

        @Override
        public final void onClick(View v) {
            this.panel.showChoicePopup(this.label.getText().toString(), labelsOf(SECONDS_OPTIONS), this.selected.value,
                    new PinEntryAction(this.selected, SECONDS_OPTIONS, this.label, this.panel, this.plugin, this.prefs, this.kind));
        }
    }

    public static final List SECONDS_OPTIONS = java.util.Arrays.asList(3, 5, 8, 10, 15, 20);

    /**
     * Switches the region plug-in's auto switch and shows the new state.
     */
    public static void toggleEnabledState(Flag state, TextView valueView, SettingsPanel2 panel, RegionUnlockPlugin plugin, SharedPreferences prefs) {
        state.value = !state.value;
        plugin.config.autoSwitch = state.value;
        plugin.saveConfig(prefs, plugin.config);
        valueView.setText(panel.getContext().getString(R.string.settings_plugin_region_unlock_auto_switch, panel.onOff(state.value)));
    }

    // ---------- BLana and custom CDN ----------

    /**
     * The BLana servers (a click offers on/off and edit, BoundFunction 2), the per-server seconds
     * (PinEntryAction 2) and a row to add a server as "name url".
     */
    public static void renderBlanaSection(LinearLayout details, BlanaPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel) {
        panel.clearSection(details);
        TextView seconds = panel.addRow(details, panel.getContext().getString(R.string.settings_plugin_blana_seconds, Integer.valueOf(plugin.config.durationSeconds)), null);
        seconds.setOnClickListener(new SecondsChoice(panel, plugin, prefs, seconds, plugin.config.durationSeconds, 2));
        for (Object item : plugin.config.endpoints) {
            BLanaEndpoint endpoint = (BLanaEndpoint) item;
            panel.addRow(details, (endpoint.enabled ? "\u2611 " : "\u2610 ") + endpoint.name + "  " + endpoint.baseUrl, new BlanaEdit(panel, plugin, prefs, details, endpoint));
        }
        panel.addRow(details, "+ " + panel.getContext().getString(R.string.settings_plugin_blana_add), new BlanaEdit(panel, plugin, prefs, details, null));
    }

    public static void renderCdnSection(LinearLayout details, CustomCdnPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel) {
        panel.clearSection(details);
        CdnConfig cfg = plugin.config;
        Context c = panel.getContext();
        panel.addRow(details, c.getString(R.string.settings_plugin_custom_cdn_host, cfg.host.length() == 0 ? c.getString(R.string.settings_plugin_custom_cdn_host_none) : cfg.host),
                new CdnEdit(panel, plugin, prefs, details, 0));
        panel.addRow(details, c.getString(R.string.settings_plugin_custom_cdn_full_override, panel.onOff(cfg.fullOverride)), new CdnEdit(panel, plugin, prefs, details, 1));
        panel.addRow(details, c.getString(R.string.settings_plugin_custom_cdn_allow_pcdn, panel.onOff(cfg.allowPcdn)), new CdnEdit(panel, plugin, prefs, details, 2));
        panel.addRow(details, c.getString(R.string.settings_plugin_custom_cdn_parallel_mirrors, panel.onOff(cfg.parallelMirrors)), new CdnEdit(panel, plugin, prefs, details, 3));
    }

    /**
     * Sets the CDN host; a host with a scheme, path or space is refused.
     */
    public static boolean setCdnHost(CustomCdnPlugin plugin, SharedPreferences prefs, String host) {
        String h = host.trim();
        if (h.contains("/") || h.contains(" ") || h.contains(":")) {
            return false;
        }
        plugin.saveConfig(prefs, CdnConfig.copy(plugin.config, h, false, false, false, 0, 0, false, null, null, 510));
        return true;
    }

    /**
     * Re-reads every row of the current page (rowViews) so each shows the stored value again.
     */
    public final void runRefreshCallbacks() {
        for (Object row : new ArrayList(this.rowViews)) {
            ((ItemSource) row).invoke();
        }
        for (Object sub : new ArrayList(this.subEntries)) {
            ((ItemSource) sub).invoke();
        }
    }

    /**
     * Set while the software decoder library downloads (DanmakuTask 2, DispatchTask).
     */
    public final Flag decoderDownloading = new Flag();

    public final void showMessage(String text) {
        toast(text);
    }

    public final void showToast(String text) {
        toast(text);
    }

    /**
     * Gives focus back to view once a popup over the panel has closed; nothing when it is gone.
     */
    public final void restoreFocusTo(View view) {
        if (view != null && view.isAttachedToWindow()) {
            view.requestFocus();
        }
    }

    /**
     * Shows category index and moves focus to its tab.
     */
    public static void focusCategory(SettingsPanel2 panel, int index) {
        panel.showCategory(index);
        panel.navItems.get(panel.selectedCategory).requestFocus();
    }

    /**
     * Focuses the row of child at index scrollState (a page rebuilt after a change on that row,
     * KidsSettingsPage), else its first focusable row; false when none can take focus yet (for
     * example before layout), so the caller can retry.
     */
    public static boolean requestFirstFocus(LinearLayout child, MutableInt scrollState, LinearLayout root) {
        int index = scrollState.value;
        View first = index > 0 && index < child.getChildCount() ? firstFocusable(child.getChildAt(index)) : null;
        if (first == null) {
            first = firstFocusable(child);
        }
        return first != null && first.requestFocus();
    }

    public static View firstFocusable(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.isFocusable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstFocusable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Back closes an open popup first, then moves focus from the content to the category tabs;
     * false when there is nothing left to close here.
     */
    public final boolean handleBack() {
        OverlayDismisser open = this.popup;
        if (open != null && open.isShowing()) {
            open.dismiss(true);
            this.popup = null;
            return true;
        }
        if (this.contentLayout.findFocus() != null && !this.navItems.isEmpty()) {
            this.navItems.get(this.selectedCategory).requestFocus();
            return true;
        }
        return false;
    }

    public final void showMessageDialog(String message) {
        new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Focus look of a plain row: accent fill and light text while focused.
     */
    public static void styleFocus(GradientDrawable background, TextView text, boolean focused) {
        background.setColor(focused ? toggleColor(true) : 0);
        text.setTextColor(focused ? 0xF5FFFFFF : (AppPrefs.isLightTheme() ? 0x99000000 : 0xC9FFFFFF));
    }

    /**
     * Focus look of the selected entry of a list: like styleFocus while focused, a light accent
     * fill with accent text otherwise.
     */
    public static void applySelectedStyle(GradientDrawable background, TextView text, boolean focused) {
        if (focused) {
            styleFocus(background, text, true);
            return;
        }
        int accent = toggleColor(true);
        background.setColor(android.graphics.Color.argb(20, android.graphics.Color.red(accent), android.graphics.Color.green(accent), android.graphics.Color.blue(accent)));
        text.setTextColor(accent);
    }

    /**
     * Restyles the category tabs so the selected one stands out.
     */
    public final void updateNavHighlight() {
        for (int i = 0; i < this.navItems.size(); i++) {
            TextView tab = this.navItems.get(i);
            styleCategoryTab(tab, i == this.selectedCategory, tab.hasFocus());
        }
    }

    /**
     * A single-choice list; picking an entry closes it and passes the index to callback.
     */
    public final void showChoicePopup(String title, List options, int selected, ValueTransform callback) {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        int checked = selected >= 0 && selected < labels.length ? selected : defaultSelection;
        new AlertDialog.Builder(getContext()).setTitle(title)
                .setSingleChoiceItems(labels, checked, new ChoiceListener(callback)).show();
    }

    /**
     * Shows a check box in the chip's icon, drawn fully only when checked or focused.
     */
    public final void applyCheckIcon(ImageView icon, boolean checked, boolean focused) {
        icon.setImageResource(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        icon.setAlpha(checked || focused ? 1.0f : 0.6f);
    }

    public static final class ChoiceListener implements android.content.DialogInterface.OnClickListener {
        public final ValueTransform callback;

        public ChoiceListener(ValueTransform callback) {
            this.callback = callback;
        }

        @Override
        public final void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
            this.callback.invoke(Integer.valueOf(which));
        }
    }

    // ---------- launch log ----------

    /**
     * Shows one page (page.value, kept within range) of launch/exit time ranges, 50 a page,
     * newest first as the caller ordered them. An exit on the launch day shows only its time; a
     * launch without exit ends in "…".
     */
    public static void renderPage(int totalPages, MutableInt page, ValueHolder bodyHolder, ValueHolder hintHolder, ValueHolder scrollHolder, SettingsPanel2 panel, java.text.SimpleDateFormat fullFormat, java.text.SimpleDateFormat dayFormat, java.text.SimpleDateFormat timeFormat, ArrayList ranges) {
        int index = Math.max(0, Math.min(page.value, totalPages - 1));
        page.value = index;
        StringBuilder text = new StringBuilder();
        int end = Math.min(ranges.size(), (index + 1) * 50);
        for (int i = index * 50; i < end; i++) {
            SaveResult range = (SaveResult) ranges.get(i);
            long start = ((Number) range.first).longValue();
            long stop = ((Number) range.second).longValue();
            java.util.Date startDate = new java.util.Date(start);
            text.append(fullFormat.format(startDate)).append(" → ");
            if (stop < 0) {
                text.append('…');
            } else {
                java.util.Date stopDate = new java.util.Date(stop);
                boolean sameDay = dayFormat.format(startDate).equals(dayFormat.format(stopDate));
                text.append(sameDay ? timeFormat.format(stopDate) : fullFormat.format(stopDate));
                long seconds = Math.max(0L, (stop - start) / 1000L);
                text.append(String.format(java.util.Locale.ROOT, "  (%d:%02d:%02d)", seconds / 3600, (seconds / 60) % 60, seconds % 60));
            }
            text.append('\n');
        }
        if (ranges.isEmpty()) {
            text.append('-');
        }
        ((TextView) bodyHolder.value).setText(text.toString());
        ((TextView) hintHolder.value).setText((index + 1) + " / " + totalPages);
        ((ScrollView) scrollHolder.value).scrollTo(0, 0);
    }

    /**
     * Switches a tabbed page: shows options[index] (a View) in container and restyles the tabs.
     */
    public static void showLaunchLogPage(List options, MutableInt state, FrameLayout container, SettingsPanel2 host, ArrayList buttons, int index) {
        if (index < 0 || index >= options.size()) {
            return;
        }
        state.value = index;
        container.removeAllViews();
        View page = (View) options.get(index);
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        for (int i = 0; i < buttons.size(); i++) {
            TextView tab = (TextView) buttons.get(i);
            styleCategoryTab(tab, i == index, tab.hasFocus());
        }
    }

    /**
     * The selected tab is drawn in the accent colour and bold; a focused tab gets a light fill.
     */
    public static void styleCategoryTab(TextView tab, boolean selected, boolean focused) {
        tab.setTextColor(selected ? toggleColor(true) : toggleColor(false));
        tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * tab.getResources().getDisplayMetrics().density);
        background.setColor(focused ? 0x33FFFFFF : 0);
        tab.setBackground(background);
    }

    // ---------- pages ----------

    /**
     * Builds the rows of category id into a new builder, without running it: showCategory runs
     * it, the settings search only reads the entries it registered.
     */
    public final SettingsPanel buildPage(String id) {
        SettingsPanel b = new SettingsPanel(this);
        Context c = getContext();
        b.title = categoryLabel(this, id);
        switch (id) {
            case "playback": {
                List actions = AppPrefs.completionActions();
                ArrayList labels = new ArrayList();
                ArrayList values = new ArrayList();
                for (Object item : actions) {
                    values.add(((SaveResult) item).first);
                    labels.add(((SaveResult) item).second);
                }
                b.addChoice(c.getString(R.string.settings_row_completion_action), "", labels, values.indexOf(Integer.valueOf(AppPrefs.playbackCompletionAction())),
                        new IndexedWrite(this, values, new PrefSetter(14)));
                b.addChoice(c.getString(R.string.player_codec_label), "",
                        java.util.Arrays.asList(c.getString(R.string.quality_auto), "AVC", "HEVC", "AV1"), AppPrefs.preferredCodec(),
                        new PrefSetter(2));
                ArrayList qualityLabels = new ArrayList();
                for (Object quality : QualityDesc.qualities) {
                    qualityLabels.add(((QualityDesc) quality).label);
                }
                b.addChoice(c.getString(R.string.settings_row_default_quality), "", qualityLabels, QualityDesc.qualityIds.indexOf(new SettingsSupplier(23).invoke()),
                        new IndexedWrite(this, QualityDesc.qualityIds, new PrefSetter(4)));
                b.addSwitch(c.getString(R.string.settings_row_software_decode), "", AppPrefs.isForceSoftwareDecode(), new SettingChangeHandler(this, 1));
                ArrayList stepLabels = new ArrayList();
                ArrayList steps = new ArrayList();
                for (int step : AppPrefs.seekStepOptions) {
                    steps.add(Integer.valueOf(step));
                    stepLabels.add(step + " s");
                }
                b.addChoice(c.getString(R.string.settings_row_seek_step), "", stepLabels, steps.indexOf(Integer.valueOf(AppPrefs.seekStepSeconds())),
                        new IndexedWrite(this, steps, new PrefSetter(0)));
                b.addSwitch(c.getString(R.string.settings_row_detail_before_play), "", AppPrefs.isVideoDetailBeforePlay(),
                        new PrefSetter(18));
                b.addSwitch(c.getString(R.string.settings_row_pbp_curve), "", AppPrefs.getBoolPref("show_pbp_curve", false), new SettingsWriter(9));
                b.addSwitch(c.getString(R.string.settings_row_pbp_watched), "", AppPrefs.getBoolPref("show_pbp_watched", true), new SettingsWriter(10));
                b.addChoice(c.getString(R.string.settings_row_app_api), "", java.util.Arrays.asList("Web", "App"), AppPrefs.isAppApiEnabled() ? 1 : 0, new SettingsWriter(19));
                // The software decoder row: a click downloads the decoder library (or removes it,
                // DanmakuTask 2); its status line re-reads itself on refresh (SettingChangeHandler 0).
                b.addValueRow(c.getString(R.string.settings_row_decoder_status), "", getVideoDecoderStatus(this), false, null, true, null,
                        new SettingChangeHandler(this, 0), new DanmakuTask(this.decoderDownloading, this, 2));
                break;
            }
            case "security": {
                String lockHash = AppPrefs.appLockHash();
                boolean locked = lockHash != null && lockHash.length() > 0;
                b.addValueRow(c.getString(R.string.settings_row_app_lock), onOff(locked), "", false, null, true, null, null,
                        new PinAction(this, b, locked ? 2 : 1));
                if (AppPrefs.isKidsModeEnabled()) {
                    b.addValueRow(c.getString(R.string.settings_security_kids_mode), onOff(true), "", false, null, true, null, null,
                            new PinAction(this, b, 0));
                } else {
                    b.addValueRow(c.getString(R.string.settings_security_kids_mode), onOff(false), "", false, null, true, null, null,
                            new PinAction(this, b, 3));
                }
                break;
            }
            case "danmaku": {
                b.addSwitch(c.getString(R.string.settings_row_danmaku_enabled), "", AppPrefs.isDanmakuEnabled(), new PrefToggle(this, "danmaku_enabled"));
                b.addChoice(c.getString(R.string.settings_row_danmaku_opacity), "", percentLabels(AppPrefs.opacitySteps),
                        indexOfDouble(AppPrefs.opacitySteps, AppPrefs.danmakuOpacity()), new IndexedWrite(this, boxed(AppPrefs.opacitySteps), new PreferenceUpdater(4)));
                b.addChoice(c.getString(R.string.settings_row_danmaku_size), "", AppPrefs.danmakuSizeLabels(),
                        indexOfDouble(AppPrefs.danmakuFontSizeOptions, AppPrefs.danmakuFontSize()), new PrefChoice(this, "danmaku_font_size", boxed(AppPrefs.danmakuFontSizeOptions)));
                ArrayList speedLabels = new ArrayList();
                for (double speed : AppPrefs.danmakuSpeedSteps) {
                    speedLabels.add(((int) speed) + " s");
                }
                b.addChoice(c.getString(R.string.settings_row_danmaku_speed), "", speedLabels,
                        indexOfDouble(AppPrefs.danmakuSpeedSteps, AppPrefs.danmakuSpeed()), new PrefChoice(this, "danmaku_speed", boxed(AppPrefs.danmakuSpeedSteps)));
                b.addSwitch(c.getString(R.string.settings_row_hide_top), "", AppPrefs.getBoolPref("hide_top_danmaku", false), new PrefToggle(this, "hide_top_danmaku"));
                b.addSwitch(c.getString(R.string.settings_row_hide_bottom), "", AppPrefs.getBoolPref("hide_bottom_danmaku", false), new PrefToggle(this, "hide_bottom_danmaku"));
                b.addSwitch(c.getString(R.string.settings_row_hide_colorful), "", AppPrefs.getBoolPref("hide_colorful_danmaku", false), new PrefToggle(this, "hide_colorful_danmaku"));
                b.addSection(c.getString(R.string.settings_row_subtitles));
                b.addSwitch(c.getString(R.string.settings_row_subtitle_enabled), "", AppPrefs.isSubtitleEnabled(), new PreferenceUpdater(3));
                // The subtitle colour is stored as its index into subtitleColorValues, as the
                // subtitle view reads it.
                b.addChoice(c.getString(R.string.settings_row_subtitle_color), "", AppPrefs.subtitleColorLabels(),
                        AppPrefs.getIntPref(AppPrefs.subtitleColorKey, 0), new PreferenceUpdater(7));
                b.addChoice(c.getString(R.string.settings_row_subtitle_position), "", AppPrefs.subtitlePositionLabels(),
                        AppPrefs.subtitlePosition(0), new PreferenceUpdater(8));
                double[] subtitleSizes = {16.0, 20.0, 24.0, 28.0, 32.0, 36.0, 40.0, 48.0};
                ArrayList sizeLabels = new ArrayList();
                for (double size : subtitleSizes) {
                    sizeLabels.add(((int) size) + "sp");
                }
                b.addChoice(c.getString(R.string.settings_row_subtitle_size), "", sizeLabels,
                        nearestIndex(subtitleSizes, AppPrefs.getDoublePref(28.0, "subtitle_font_size")), new IndexedWrite(this, boxed(subtitleSizes), new PreferenceUpdater(5)));
                break;
            }
            case "interface": {
                b.addChoice(c.getString(R.string.settings_row_theme_mode), "",
                        java.util.Arrays.asList(c.getString(R.string.settings_row_theme_dark), c.getString(R.string.settings_row_theme_light)),
                        AppPrefs.isLightTheme() ? 1 : 0, new SettingChangeHandler(this, 19));
                b.addLabeledChoice(c.getString(R.string.settings_row_theme_color), AppPrefs.themeColorLabels(), AppPrefs.themeColor(), new SettingChangeHandler(this, 20));
                LinkedHashMap backgrounds = AppPrefs.backgroundColorLabels();
                ArrayList bgColors = new ArrayList(backgrounds.keySet());
                b.addChoice(c.getString(R.string.settings_row_background_color), "", new ArrayList(backgrounds.values()),
                        bgColors.indexOf(Integer.valueOf(AppPrefs.mainBackgroundColor())), new SettingsCallback(this, bgColors, 6));
                b.addChoice(c.getString(R.string.settings_row_ui_scale), "", percentLabels(AppPrefs.speedSteps),
                        nearestIndex(AppPrefs.speedSteps, AppPrefs.appFontScale()), new SettingsCallback(this, boxed(AppPrefs.speedSteps), 7));
                LinkedHashMap pages = AppPrefs.startPageLabels();
                ArrayList pageKeys = new ArrayList(pages.keySet());
                b.addChoice(c.getString(R.string.settings_row_start_page), "", new ArrayList(pages.values()),
                        pageKeys.indexOf(AppPrefs.defaultStartPage()), new SettingWriter(4, pageKeys));
                LinkedHashMap focus = AppPrefs.startupFocusLabels();
                ArrayList focusKeys = new ArrayList(focus.keySet());
                b.addChoice(c.getString(R.string.settings_row_startup_focus), "", new ArrayList(focus.values()),
                        Math.max(0, focusKeys.indexOf(AppPrefs.getStringPref("startup_focus_target", "sidebar"))), new SettingWriter(5, focusKeys));
                // The sidebar's entries and the home tabs: which are shown (a chip group, written at
                // once) and in what order (an order editor; ActionDispatcher2 27 saves it and rebuilds
                // the sidebar). The home page reads both when it is shown again.
                int[] sidebarLabels = {R.string.sidebar_label_home, R.string.sidebar_label_dynamic, R.string.sidebar_label_following,
                        R.string.sidebar_label_history, R.string.sidebar_label_live, R.string.sidebar_label_pgc,
                        R.string.sidebar_label_profile, R.string.sidebar_label_search, R.string.sidebar_label_settings};
                LinkedHashMap sidebar = new LinkedHashMap();
                for (int i = 0; i < sidebarLabels.length; i++) {
                    sidebar.put(AppPrefs.sidebarIds.get(i), c.getString(sidebarLabels[i]));
                }
                LinkedHashMap homeTabs = new LinkedHashMap();
                for (Object tab : AppPrefs.categoryIds) {
                    homeTabs.put(tab, c.getString(TabKind.valueOf(((String) tab).toUpperCase(java.util.Locale.ROOT)).getLabelRes()));
                }
                // Each page's own tabs, labelled as the page labels them.
                LinkedHashMap following = new LinkedHashMap(), history = new LinkedHashMap(), pgcCategories = new LinkedHashMap(),
                        pgcEntries = new LinkedHashMap(), profile = new LinkedHashMap(), dynamic = new LinkedHashMap();
                for (Object tab : AppPrefs.galleryTabIds) {
                    following.put(tab, "following".equals(tab) ? c.getString(R.string.sidebar_label_following) : ProfileView.tabLabel(c, (String) tab));
                }
                int[] historyLabels = {R.string.history_category_watch, R.string.history_category_live, R.string.history_category_stats, R.string.history_category_usage};
                int[] dynamicLabels = {R.string.dynamic_tab_video, R.string.dynamic_tab_gallery, R.string.dynamic_tab_column, R.string.dynamic_tab_misc};
                for (int i = 0; i < 4; i++) {
                    history.put(AppPrefs.columnTabIds.get(i), c.getString(historyLabels[i]));
                    dynamic.put(AppPrefs.videoTabIds.get(i), c.getString(dynamicLabels[i]));
                }
                for (Object tab : AppPrefs.miscTabIds) {
                    pgcCategories.put(tab, c.getString(RawChar.valueOf(((String) tab).toUpperCase(java.util.Locale.ROOT)).getLabelRes()));
                }
                for (Object tab : AppPrefs.timelineIds) {
                    pgcEntries.put(tab, c.getString(ListQuery.valueOf(((String) tab).toUpperCase(java.util.Locale.ROOT)).getLabelRes()));
                }
                for (Object tab : AppPrefs.profileTabIds) {
                    profile.put(tab, ProfileView.tabLabel(c, (String) tab));
                }
                for (FormSpec spec : new FormSpec[] {
                        new FormSpec(c.getString(R.string.settings_row_sidebar_entries), "", sidebar, new SettingsValueSupplier(9),
                                new SettingsValueSupplier(14), new PrefWriter(3), new PrefWriter(8), AppPrefs.fixedSidebarIds, 0),
                        new FormSpec(c.getString(R.string.settings_row_home_tabs), "", homeTabs, new SettingsValueSupplier(23),
                                new SettingsValueSupplier(24), new PrefWriter(9), new PrefWriter(10), null, 256),
                        new FormSpec(c.getString(R.string.settings_row_dynamic_tabs), "", dynamic, new SettingsValueSupplier(25),
                                new SettingsValueSupplier(26), new SettingsWriter(23), new SettingsWriter(24), null, 256),
                        new FormSpec(c.getString(R.string.settings_row_following_tabs), "", following, new SettingsValueSupplier(10),
                                new SettingsValueSupplier(11), new SettingsWriter(25), new SettingsWriter(26), null, 256),
                        new FormSpec(c.getString(R.string.settings_row_history_tabs), "", history, new SettingsValueSupplier(12),
                                new SettingsValueSupplier(13), new SettingsWriter(27), new SettingsWriter(28), null, 256),
                        new FormSpec(c.getString(R.string.settings_row_live_tabs), "", AppPrefs.liveTabLabels(), new SettingsValueSupplier(15),
                                new SettingsValueSupplier(16), new SettingsWriter(29), new PrefWriter(0), null, 256),
                        new FormSpec(c.getString(R.string.settings_row_pgc_categories), "", pgcCategories, new SettingsValueSupplier(17),
                                new SettingsValueSupplier(18), new PrefWriter(1), new PrefWriter(2), null, 256),
                        new FormSpec(c.getString(R.string.settings_row_pgc_entries), "", pgcEntries, new SettingsValueSupplier(19),
                                new SettingsValueSupplier(20), new PrefWriter(4), new PrefWriter(5), null, 256),
                        new FormSpec(c.getString(R.string.settings_row_profile_tabs), "", profile, new SettingsValueSupplier(21),
                                new SettingsValueSupplier(22), new PrefWriter(6), new PrefWriter(7), null, 256)}) {
                    b.addSection(spec.title);
                    java.util.Set enabled = (java.util.Set) spec.primaryValidator.invoke();
                    ArrayList items = new ArrayList();
                    for (Map.Entry entry : spec.labels.entrySet()) {
                        items.add(new SaveResult(entry.getKey(), entry.getValue()));
                    }
                    ActionDispatcher2 saveOrder = new ActionDispatcher2(spec, this, 27);
                    b.addChipGroup(items, enabled, 1, spec.mandatoryKeys, () -> {
                        spec.primaryFormatter.invoke(enabled);
                        return saveOrder.invoke(spec.secondaryValidator.invoke());
                    });
                    b.addOrderEditor(spec.labels, spec.mandatoryKeys, (List) spec.secondaryValidator.invoke(), saveOrder);
                }
                List columns = java.util.Arrays.asList(3, 4, 5, 6);
                b.addChoice(c.getString(R.string.settings_row_grid_columns), "", labelsOf(columns), columns.indexOf(AppPrefs.videoGridColumns()), new SettingWriter(2, columns));
                List languages = java.util.Arrays.asList("auto", "zh", "en");
                String language = c.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("app_language", "auto");
                b.addChoice(c.getString(R.string.settings_row_language), "",
                        java.util.Arrays.asList(c.getString(R.string.quality_auto), "中文", "English"),
                        Math.max(0, languages.indexOf(language)), new UiCallback(languages, language, this, 6));
                b.addSwitch(c.getString(R.string.settings_row_scrollbar), "", AppPrefs.getBoolPref("scrollbar_enabled", true), new SettingChangeHandler(this, 21));
                b.addSwitch(c.getString(R.string.settings_row_time_display), "", AppPrefs.getBoolPref("show_time_display", true), new SettingChangeHandler(this, 23));
                b.addChoice(c.getString(R.string.settings_row_recommend_source), "", java.util.Arrays.asList("Web", "App"), AppPrefs.getIntPref("recommend_api_source", 1), new SettingsWriter(8));
                b.addSwitch(c.getString(R.string.settings_row_personalized_recommend), "", AppPrefs.getBoolPref("personalized_recommend_enabled", true), new SettingsWriter(12));
                b.addSwitch(c.getString(R.string.settings_row_card_rollback), "", AppPrefs.getBoolPref("video_card_rollback_enabled", true), new SettingsWriter(14));
                b.addSwitch(c.getString(R.string.settings_row_auto_refresh), "", AppPrefs.getBoolPref("auto_refresh_on_launch", false), new SettingsWriter(15));
                b.addChoice(c.getString(R.string.settings_row_transition), "", java.util.Arrays.asList(c.getString(R.string.common_off), c.getString(R.string.settings_row_transition_fade),
                        c.getString(R.string.settings_row_transition_slide), c.getString(R.string.settings_row_transition_zoom)), AppPrefs.transitionAnimationMode(), new SettingsWriter(17));
                b.addChoice(c.getString(R.string.settings_row_side_panel_width), "", percentLabels(AppPrefs.speedPresets),
                        nearestIndex(AppPrefs.speedPresets, AppPrefs.sidePanelWidth()), new SettingsWriter(13));
                b.addChoice(c.getString(R.string.settings_row_detail_layout), "",
                        java.util.Arrays.asList(c.getString(R.string.settings_row_detail_layout_standard), c.getString(R.string.settings_row_detail_layout_compact)),
                        AppPrefs.getIntPref("video_detail_layout", 0), new SettingsWriter(20));
                b.addMourningToggle(AppPrefs.isMourningEnabled(), new PrefSetter(27));
                break;
            }
            case "other": {
                ArrayList capLabels = new ArrayList();
                int capIndex = 0;
                for (int i = 0; i < AppPrefs.imageCacheCapOptions.length; i++) {
                    capLabels.add(AppPrefs.imageCacheCapOptions[i] + " MB");
                    if (AppPrefs.imageCacheCapOptions[i] == AppPrefs.imageCacheCapMb()) {
                        capIndex = i;
                    }
                }
                b.addChoice(c.getString(R.string.settings_row_image_cache), "", capLabels, capIndex,
                        new ActionDispatcher2(AppPrefs.imageCacheCapOptions, this, 26));
                b.addValueRow(c.getString(R.string.settings_row_backup_export), "", "", false, null, true, null, null, new BackupAction(this, 0));
                b.addValueRow(c.getString(R.string.settings_row_backup_import), "", "", false, null, true, null, null, new BackupAction(this, 1));
                b.addValueRow(c.getString(R.string.settings_row_backup_lan), "", c.getString(R.string.settings_row_backup_lan_hint), false, null, true, null, null, new LanBackupAction(this));
                b.addSwitch(c.getString(R.string.settings_row_developer_mode), "", AppPrefs.getBoolPref("developer_mode", false), new DeveloperToggle(this));
                b.addValueRow(c.getString(R.string.settings_other_reset_all), "", "", false, null, true, null, null, new SettingsActions(this, 0));
                break;
            }
            case "about": {
                b.addInfoRow(c.getString(R.string.settings_row_version), appVersion(c));
                b.addValueRow(c.getString(R.string.settings_row_check_update), "", "", false, null, true, null, null, new SleepTimerAction(true, this));
                b.addValueRow(c.getString(R.string.settings_about_sideload_title), "", c.getString(R.string.settings_about_sideload_subtitle), false, null, true, null, null, new SettingsActions(this, 5));
                break;
            }
            case "device": {
                b.addValueRow(c.getString(R.string.settings_sleep_timer), TimedOverlay.timeoutMinutes > 0 ? TimedOverlay.timeoutMinutes + " min" : onOff(false),
                        "", false, null, true, null, null, new SleepTimerAction(this, TimedOverlay.timeoutMinutes > 0));
                b.addValueRow(c.getString(R.string.settings_row_public_ip), this.isLoadingIp ? "\u2026" : this.currentCategory == null ? "" : this.currentCategory, "", false, null, true, null, null,
                        new IpLookup(this));
                b.addValueRow(c.getString(R.string.settings_row_launch_log), "", "", false, null, true, null, null, new LaunchLogAction(this));
                // The gamepad's buttons A to R2, each mapped to one of the gamepad actions (SettingsWriter 0..7).
                b.addSection(c.getString(R.string.settings_row_gamepad));
                String[] buttons = {"a", "b", "x", "y", "l1", "r1", "l2", "r2"};
                String[] defaults = {"confirm", "back", "play_pause", "menu", "prev_ep", "next_ep", "seek_back", "speed_hold"};
                ArrayList actionLabels = new ArrayList();
                for (int res : GamepadInput.gamepadActionLabelIds) {
                    actionLabels.add(c.getString(res));
                }
                for (int i = 0; i < buttons.length; i++) {
                    b.addChoice(c.getString(R.string.settings_row_gamepad_button, buttons[i].toUpperCase(java.util.Locale.ROOT)), "", actionLabels,
                            GamepadInput.gamepadActionNames.indexOf(AppPrefs.getStringPref("gamepad_button_" + buttons[i], defaults[i])),
                            new IndexedWrite(this, GamepadInput.gamepadActionNames, new SettingsWriter(i)));
                }
                // Each connected controller's mode (auto, gamepad, remote), stored by ActionDispatcher2 25.
                List modes = java.util.Arrays.asList("auto", "gamepad", "remote");
                List modeLabels = java.util.Arrays.asList(c.getString(R.string.gamepad_mode_auto), c.getString(R.string.gamepad_mode_gamepad),
                        c.getString(R.string.gamepad_mode_remote));
                for (Object device : GamepadInput.getGamepadDevices()) {
                    b.addChoice(((CandidateDevice) device).name, "", modeLabels, modes.indexOf(((CandidateDevice) device).mode), new ActionDispatcher2(device, modes, 25));
                }
                break;
            }
            default: {
                // Developer page; the switches are the ones SettingChangeHandler stores.
                int[] kinds = {3, 4, 2, 5, 6, 9, 12, 7, 8, 10, 13, 14, 11, 16};
                String[] keys = {"show_memory_info", "show_net_speed", "clock_show_seconds", "clock_show_date", "clock_show_weekday", "clock_show_lunar",
                        "show_battery_level", "fading_edge_enabled", "scrollbar_always_visible", "card_title_marquee", "badge_hints_enabled", "keep_system_bars",
                        "blana_discovery_enabled", "developer_mode"};
                for (int i = 0; i < kinds.length; i++) {
                    boolean def = "developer_mode".equals(keys[i]) || "fading_edge_enabled".equals(keys[i]);
                    b.addSwitch(devLabel(c, keys[i]), "", AppPrefs.getBoolPref(keys[i], def), new SettingChangeHandler(this, kinds[i]));
                }
                // Choices stored by SettingsCallback 0..5, each list within the clamp its reader
                // applies; the clock colour is a swatch row (SettingChangeHandler 15).
                List decelerate = java.util.Arrays.asList(0.7, 1.0, 1.5, 2.0, 2.5);
                b.addChoice(devLabel(c, "scroll_decelerate_factor"), "", labelsOf(decelerate), decelerate.indexOf(AppPrefs.getDoublePref(1.0, "scroll_decelerate_factor")),
                        new SettingsCallback(this, decelerate, 0));
                List edges = java.util.Arrays.asList(10, 20, 40, 60, 80, 120);
                b.addChoice(devLabel(c, "fading_edge_length"), "", labelsOf(edges), edges.indexOf(AppPrefs.getIntPref("fading_edge_length", 40)), new SettingsCallback(this, edges, 1));
                List paddings = java.util.Arrays.asList(0, 4, 8, 16, 32, 48, 80);
                b.addChoice(devLabel(c, "grid_bottom_padding"), "", labelsOf(paddings), paddings.indexOf(AppPrefs.gridBottomPadding()), new SettingsCallback(this, paddings, 2));
                List lines = java.util.Arrays.asList(1, 2, 3, 4);
                b.addChoice(devLabel(c, "card_title_max_lines"), "", labelsOf(lines), lines.indexOf(AppPrefs.getIntPref("card_title_max_lines", 2)), new SettingsCallback(this, lines, 3));
                List spacings = java.util.Arrays.asList(0.8, 1.0, 1.2, 1.5);
                b.addChoice(devLabel(c, "card_title_line_spacing"), "", labelsOf(spacings), spacings.indexOf(AppPrefs.cardTitleLineSpacing()), new SettingsCallback(this, spacings, 4));
                List orientations = java.util.Arrays.asList(0, 1, 2, 3);
                b.addChoice(devLabel(c, "screen_orientation_mode"), "", labelsOf(orientations), orientations.indexOf(AppPrefs.getIntPref("screen_orientation_mode", 0)),
                        new SettingsCallback(this, orientations, 5));
                b.addLabeledChoice(devLabel(c, "clock_color"), AppPrefs.backgroundColorLabels(), AppPrefs.getIntPref("clock_color", -1), new SettingChangeHandler(this, 15));
                b.addSwitch(c.getString(R.string.settings_dev_row_show_playback_flow_log), "", AppPrefs.showPlaybackFlowLog(), new SettingsWriter(11));
                b.addValueRow(c.getString(R.string.settings_dev_row_save_log), "", "", false, null, true, null, null, new DevLogAction(this, 0));
                b.addValueRow(c.getString(R.string.settings_dev_row_log_server), "", c.getString(R.string.settings_dev_row_log_server_hint), false, null, true, null, null, new DevLogAction(this, 1));
                break;
            }
        }
        return b;
    }

    /**
     * Views a page shows beside its builder rows: the About page's version line opens the launch
     * log on a long press.
     */
    public final void addPageExtras(String id) {
        if ("other".equals(id)) {
            // The image cache's current size, measured on a background thread (TaskDispatcher 15).
            TextView current = addRow(this.contentLayout, getContext().getString(R.string.settings_other_cache_current, this.cacheSize == null ? "\u2026" : this.cacheSize), null);
            current.setFocusable(false);
            new Thread(new TaskDispatcher(this, current, 15), "ImageCacheSize").start();
        }
        if ("about".equals(id)) {
            TextView hint = addRow(this.contentLayout, appVersion(getContext()), null);
            hint.setOnLongClickListener(new LaunchLogLongClickListener(this));
            // LEFT goes to the About category, as from the page's other rows.
            hint.setOnKeyListener(new FocusKeyListener(this, 1));
        }
    }

    public static String appVersion(Context c) {
        try {
            String name = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return name != null ? name : "?";
        } catch (Exception e) {
            return "?";
        }
    }

    /**
     * The developer page's label of a setting key (settings_dev_row_<key>); the key itself when
     * there is none.
     */
    public static String devLabel(Context c, String key) {
        switch (key) {
            case "show_memory_info":
                return c.getString(R.string.settings_dev_row_show_memory_info);
            case "show_net_speed":
                return c.getString(R.string.settings_dev_row_show_net_speed);
            case "clock_show_seconds":
                return c.getString(R.string.settings_dev_row_clock_show_seconds);
            case "clock_show_date":
                return c.getString(R.string.settings_dev_row_clock_show_date);
            case "clock_show_weekday":
                return c.getString(R.string.settings_dev_row_clock_show_weekday);
            case "clock_show_lunar":
                return c.getString(R.string.settings_dev_row_clock_show_lunar);
            case "show_battery_level":
                return c.getString(R.string.settings_dev_row_show_battery_level);
            case "fading_edge_enabled":
                return c.getString(R.string.settings_dev_row_fading_edge_enabled);
            case "scrollbar_always_visible":
                return c.getString(R.string.settings_dev_row_scrollbar_always_visible);
            case "card_title_marquee":
                return c.getString(R.string.settings_dev_row_card_title_marquee);
            case "badge_hints_enabled":
                return c.getString(R.string.settings_dev_row_badge_hints_enabled);
            case "keep_system_bars":
                return c.getString(R.string.settings_dev_row_keep_system_bars);
            case "blana_discovery_enabled":
                return c.getString(R.string.settings_dev_row_blana_discovery_enabled);
            case "developer_mode":
                return c.getString(R.string.settings_dev_row_developer_mode);
            case "scroll_decelerate_factor":
                return c.getString(R.string.settings_dev_row_scroll_decelerate_factor);
            case "fading_edge_length":
                return c.getString(R.string.settings_dev_row_fading_edge_length);
            case "grid_bottom_padding":
                return c.getString(R.string.settings_dev_row_grid_bottom_padding);
            case "card_title_max_lines":
                return c.getString(R.string.settings_dev_row_card_title_max_lines);
            case "card_title_line_spacing":
                return c.getString(R.string.settings_dev_row_card_title_line_spacing);
            case "screen_orientation_mode":
                return c.getString(R.string.settings_dev_row_screen_orientation_mode);
            case "clock_color":
                return c.getString(R.string.settings_dev_row_clock_color);
            default:
                return key;
        }
    }

    public static List labelsOf(List values) {
        ArrayList list = new ArrayList();
        for (Object v : values) {
            list.add(String.valueOf(v));
        }
        return list;
    }

    public static List boxed(double[] values) {
        ArrayList list = new ArrayList();
        for (double v : values) {
            list.add(Double.valueOf(v));
        }
        return list;
    }

    public static List percentLabels(double[] values) {
        ArrayList list = new ArrayList();
        for (double v : values) {
            list.add(Math.round(v * 100) + "%");
        }
        return list;
    }

    public static int indexOfDouble(double[] values, double value) {
        for (int i = 0; i < values.length; i++) {
            if (Math.abs(values[i] - value) < 1e-6) {
                return i;
            }
        }
        return -1;
    }

    public static int nearestIndex(double[] values, double value) {
        int best = 0;
        for (int i = 1; i < values.length; i++) {
            if (Math.abs(values[i] - value) < Math.abs(values[best] - value)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * D-pad on category tab index: up/down select and focus the neighbouring category, right
     * enters the page's first row, left goes to the sidebar.
     */
    public static boolean onNavKey(SettingsPanel2 panel, int index, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                int next = index + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                if (next < 0) {
                    // Up from the first category reaches the search entry.
                    return false;
                }
                if (next >= panel.navItems.size()) {
                    return true;
                }
                focusCategory(panel, next);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (panel.contentSession != null) {
                    panel.showCategory(index);
                }
                View first = firstFocusable(panel.contentLayout);
                return first != null && first.requestFocus();
            }
            // Left goes to the main screen's sidebar, as from the search entry.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                panel.navigator.invoke();
                return true;
            default:
                return false;
        }
    }

    // ---------- search ----------

    /**
     * Moves the focus to the main screen's sidebar (set by NativeMainActivity, as for its other tabs).
     */
    public ItemSource navigator;

    /**
     * The search controller while the search page is shown, null otherwise.
     */
    public SearchController contentSession;

    /**
     * Every searchable entry of every category, in nav order.
     */
    public final ArrayList allSearchEntries() {
        ArrayList entries = new ArrayList();
        for (Object id : categoryIds(this)) {
            SettingsPanel b = "plugins".equals(id) ? buildPluginsPage() : buildPage((String) id);
            entries.addAll(b.getEntries());
        }
        return entries;
    }

    /**
     * Replaces the content with the settings search: an input whose text filters every category's
     * entries (SearchController.showResults). Left from the input or the results leaves the search;
     * down from the input goes to the first result (ResultsKeyListener 0).
     */
    public final void buildSearchPage(boolean focusInput) {
        Context c = getContext();
        if (!(c instanceof android.app.Activity)) {
            return;
        }
        this.contentLayout.removeAllViews();
        this.rowViews.clear();
        SearchController controller = new SearchController((android.app.Activity) c, allSearchEntries(), new SettingsActionHandler(this, 23));
        this.contentSession = controller;
        RemoteInputServer.register((PlaybackSource) controller.dialog);
        EditText input = new EditText(c);
        input.setSingleLine(true);
        input.setHint(R.string.settings_row_search);
        controller.input = input;
        this.contentLayout.addView(input, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout results = new LinearLayout(c);
        results.setOrientation(LinearLayout.VERTICAL);
        controller.results = results;
        controller.resultsScroll = this.contentContainer2;
        this.contentLayout.addView(results, new LinearLayout.LayoutParams(-1, -2));
        input.addTextChangedListener(new SearchWatcher(controller));
        input.setOnKeyListener(new ResultsKeyListener(controller, 0));
        controller.showResults("");
        if (focusInput) {
            input.requestFocus();
        }
    }

    /**
     * Leaves the search page for the category it was opened from.
     */
    public final void closeSearchPage() {
        SearchController controller = this.contentSession;
        if (controller != null) {
            controller.dismiss();
        }
        focusCategory(this, this.selectedCategory);
    }

    public static final class SearchWatcher implements android.text.TextWatcher {
        public final SearchController controller;

        public SearchWatcher(SearchController controller) {
            this.controller = controller;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(android.text.Editable s) {
            this.controller.showResults(s.toString());
        }
    }

    // ---------- state the row actions share ----------

    /**
     * Set while the public-IP lookup runs (ActionClickListener2), so a second click starts none.
     */
    public boolean busy;
    /**
     * Cleared when the IP lookup has finished.
     */
    public boolean isLoadingIp;
    /**
     * The device page's public IP text, filled by the lookup (BackgroundJob mode 2).
     */
    public String currentCategory;
    /**
     * False when an update check finished without an Activity to show its answer in.
     */
    public boolean isStateRestored = true;
    /**
     * One-shot: set when an update was found, so the next version-row refresh leaves the badge.
     */
    public boolean decoderStatus;
    /**
     * True while an update check runs; lastUpdateCheckTime is when the last one started.
     */
    public boolean updateCheckRunning;
    public long lastUpdateCheckTime;
    /**
     * The image cache size last measured for the Other page ("12.3MB").
     */
    public String cacheSize;
    /**
     * The progress banner of the software-decoder download, created on first use.
     */
    public BannerView pendingSection;

    /**
     * Draws the current category again and puts scroll position and focus (by row index) back.
     */
    public final void restoreScrollAndFocus() {
        // The IP lookup stays "busy" until its answer is in.
        if (!this.isLoadingIp) {
            this.busy = false;
        }
        refreshAndRestore(true);
    }

    /**
     * The page's focusables, counted as on the page drawn again: a colour row the focus has left
     * counts only its last swatch (FocusRowLayout), a row drawn afresh all of them, so it forgets it.
     */
    private ArrayList<View> pageFocusables() {
        FocusRowLayout swatches = (FocusRowLayout) this.contentLayout.findViewWithTag("color_picker_row");
        if (swatches != null) swatches.lastFocused = null;
        return this.contentLayout.getFocusables(View.FOCUS_DOWN);
    }

    public final void refreshAndRestore(boolean preserveFocus) {
        int scrollY = this.contentContainer2.getScrollY();
        int focusIndex = -1;
        View focused = this.contentLayout.findFocus();
        if (preserveFocus && focused != null) {
            focusIndex = pageFocusables().indexOf(focused);
        }
        if (this.contentSession == null) {
            showCategory(this.selectedCategory);
        }
        this.contentContainer2.scrollTo(0, scrollY);
        if (focusIndex >= 0) {
            ArrayList focusables = new ArrayList();
            this.contentLayout.addFocusables(focusables, View.FOCUS_DOWN);
            if (focusIndex < focusables.size()) {
                ((View) focusables.get(focusIndex)).requestFocus();
            }
        }
    }

    /**
     * Marks the available update as seen, so the settings badge on the main screen goes away.
     */
    public final void saveLastSeenVersion() {
        Context c = getContext();
        InstallerHelper.INSTANCE.ensureInitialized(c);
        String latest = InstallerHelper.INSTANCE.getLatestAvailableVersion().trim();
        if (latest.length() > 0) {
            c.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("update_last_seen_version", latest).apply();
        }
        if (c instanceof com.elvetix.bt.NativeMainActivity) {
            ((com.elvetix.bt.NativeMainActivity) c).refreshSettingsBadge(false);
        }
    }

    /**
     * After a backup import: closes the popup that was open over the panel and drops the
     * search page, so everything is redrawn from the imported values.
     */
    public final void releaseActivityHelpers() {
        OverlayDismisser open = this.popup;
        if (open != null && open.isShowing()) {
            open.dismiss(true);
        }
        this.popup = null;
        this.contentSession = null;
    }

    /**
     * The kids mode page over the panel (security page, kids mode off): its switches and time
     * limit rows (KidsSettingsPage, rebuilt after each change; page in rebuildRef, overlay in
     * popupRef) and an OK button that asks for the new PIN. The PIN stores the page's choices and
     * turns kids mode on (PinSaver), then the security page shows it (SettingsActionHandler 27).
     */
    public final void showKidsModePage() {
        Context c = getContext();
        if (!(c instanceof android.app.Activity)) {
            return;
        }
        android.app.Activity activity = (android.app.Activity) c;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * this.density);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeColors.dialogBackgroundColor());
        background.setCornerRadius(12 * this.density);
        root.setBackground(background);
        TextView title = new TextView(c);
        title.setText(c.getString(R.string.settings_security_kids_mode));
        title.setTextColor(ThemeColors.textColorPrimary());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0), title);
        root.addView(title);
        ScrollView scroll = new ScrollView(c);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        Flag basic = new Flag();
        basic.value = AppPrefs.getBoolPref("kids_basic_mode", false);
        Flag whitelist = new Flag();
        whitelist.value = AppPrefs.getBoolPref("kids_whitelist_only_followed", true);
        Flag timeLimit = new Flag();
        timeLimit.value = AppPrefs.getBoolPref("kids_time_limit_enabled", false);
        MutableInt mode = new MutableInt();
        mode.value = AppPrefs.getIntPref("kids_time_limit_mode", 0);
        MutableInt start = new MutableInt();
        start.value = AppPrefs.getIntPref("kids_time_start_min", 480);
        MutableInt end = new MutableInt();
        end.value = AppPrefs.getIntPref("kids_time_end_min", 1200);
        MutableInt duration = new MutableInt();
        duration.value = AppPrefs.getIntPref("kids_time_duration_min", 60);
        ValueHolder rebuildRef = new ValueHolder();
        ValueHolder popupRef = new ValueHolder();
        KidsSettingsPage page = new KidsSettingsPage(new Flag(), root, new ValueHolder(), this, scroll, basic, whitelist, timeLimit,
                mode, start, end, duration, new MutableInt(), rebuildRef, popupRef);
        rebuildRef.value = page;
        View ok = createButton(this, c.getString(R.string.common_ok));
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(-2, -2);
        okParams.gravity = android.view.Gravity.END;
        okParams.topMargin = pad / 2;
        root.addView(ok, okParams);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8f);
        OverlayDismisser overlay = MediaHelper2.showOverlay(activity, root, new FrameLayout.LayoutParams(width, height, 17), 0.0f, false, null,
                new SettingsActionHandler(this, 28), null, 104);
        popupRef.value = overlay;
        this.popup = overlay;
        page.invoke();
        ok.setOnClickListener(new KidsPinRequest(activity, new PinSaver(basic, whitelist, timeLimit, mode, start, end, duration, overlay,
                new SettingsActionHandler(this, 27))));
    }

    /**
     * OK of the kids mode page: asks for the new kids mode PIN on the numpad; the PIN goes to
     * the PinSaver (back on the numpad sets nothing).
     */
    public static final class KidsPinRequest implements View.OnClickListener {
        public final android.app.Activity activity;
        public final PinSaver saver;

        public KidsPinRequest(android.app.Activity activity, PinSaver saver) {
            this.activity = activity;
            this.saver = saver;
        }

        @Override
        public final void onClick(View v) {
            MediaHelper.showUnlockDialog(this.activity, this.activity.getString(R.string.numpad_set_title), this.saver);
        }
    }

    /**
     * Kids mode was switched off with its PIN: the security page shows it.
     */
    public static void onKidsModeDisabled(SettingsPanel2 panel) {
        panel.showToast(panel.getContext().getString(R.string.settings_security_kids_mode) + ": " + panel.onOff(false));
        focusCategory(panel, 1);
    }

    /**
     * The danmaku block plug-in's cloud sync switch: stores it through the plug-in and redraws.
     */
    public static void applyDanmakuCloudSync(SettingsPanel2 panel, Boolean enabled) {
        DanmakuBlockPlugin plugin = (DanmakuBlockPlugin) ItemRegistry.instance.findById("danmaku_block");
        if (plugin != null) {
            SharedPreferences prefs = panel.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            DanmakuBlockConfig cfg = plugin.config;
            plugin.saveConfig(prefs, new DanmakuBlockConfig(cfg.partialKeywords, cfg.exactKeywords, cfg.regexPatterns, cfg.devOverlay, cfg.renderStats, enabled.booleanValue()));
        }
        refreshPluginsIfFocused(panel, enabled);
    }

    /**
     * The decoder the player uses, as the playback page shows it: the software decoder needs its
     * library downloaded first.
     */
    public static String getVideoDecoderStatus(SettingsPanel2 panel) {
        Context c = panel.getContext();
        if (!FfmpegLoader.isInstalled(c)) {
            return c.getString(R.string.settings_sw_video_need_download);
        }
        return c.getString(AppPrefs.isForceSoftwareDecode() ? R.string.settings_row_decoder_software : R.string.settings_row_decoder_hardware);
    }

    /**
     * A dialog button in the panel's style: focusable text with a rounded fill on focus.
     */
    public static View createButton(SettingsPanel2 panel, String text) {
        TextView button = new TextView(panel.getContext());
        button.setText(text);
        button.setGravity(android.view.Gravity.CENTER);
        int pad = (int) (10 * panel.density);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        button.setFocusable(true);
        button.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * panel.density);
        button.setBackground(background);
        styleFocus(background, button, false);
        button.setOnFocusChangeListener(new ButtonStyle(background, button));
        return button;
    }

    public static final class ButtonStyle implements View.OnFocusChangeListener {
        public final GradientDrawable background;
        public final TextView text;

        public ButtonStyle(GradientDrawable background, TextView text) {
            this.background = background;
            this.text = text;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            styleFocus(this.background, this.text, hasFocus);
        }
    }

    /**
     * The focusable parts of a time picker dialog in D-pad order.
     */
    public static List collectPickerFocusables(android.widget.TimePicker first, android.widget.TimePicker second, android.widget.NumberPicker hours, android.widget.NumberPicker minutes) {
        ArrayList list = new ArrayList();
        for (View v : new View[]{first, second, hours, minutes}) {
            if (v != null && v.getVisibility() == View.VISIBLE) {
                v.addFocusables(list, View.FOCUS_DOWN);
            }
        }
        return list;
    }

    /**
     * Asks for a duration in minutes (hours and minutes pickers, starting on minutes); OK passes
     * the total minutes to callback (second value null). With start and end (minutes since
     * midnight) it asks for a time range instead (two 24-hour time pickers), and OK passes the
     * start and end minutes.
     */
    public final void showTimePicker(int minutes, Integer start, Integer end, String title, BinaryFunction callback) {
        Context c = getContext();
        LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER);
        if (start != null && end != null) {
            android.widget.TimePicker from = timeOfDayPicker(c, start.intValue());
            android.widget.TimePicker to = timeOfDayPicker(c, end.intValue());
            row.addView(from);
            row.addView(to);
            AlertDialog dialog = new AlertDialog.Builder(c).setTitle(title).setView(row)
                    .setPositiveButton(android.R.string.ok, new TimePickerListener(from, to, callback))
                    .setNegativeButton(android.R.string.cancel, null).show();
            // Focus starts on the pickers (DispatchTask 8), else on OK.
            row.post(new DispatchTask(dialog.getButton(AlertDialog.BUTTON_POSITIVE), from, to, null, null, 8));
            return;
        }
        android.widget.NumberPicker hours = new android.widget.NumberPicker(c);
        hours.setMinValue(0);
        hours.setMaxValue(23);
        hours.setValue(Math.max(0, minutes) / 60);
        android.widget.NumberPicker mins = new android.widget.NumberPicker(c);
        mins.setMinValue(0);
        mins.setMaxValue(59);
        mins.setValue(Math.max(0, minutes) % 60);
        row.addView(hours);
        row.addView(mins);
        AlertDialog dialog = new AlertDialog.Builder(c).setTitle(title).setView(row)
                .setPositiveButton(android.R.string.ok, new TimePickerListener(hours, mins, callback))
                .setNegativeButton(android.R.string.cancel, null).show();
        row.post(new DispatchTask(dialog.getButton(AlertDialog.BUTTON_POSITIVE), null, null, hours, mins, 8));
    }

    private static android.widget.TimePicker timeOfDayPicker(Context c, int minuteOfDay) {
        android.widget.TimePicker picker = new android.widget.TimePicker(c);
        picker.setIs24HourView(Boolean.TRUE);
        picker.setHour(minuteOfDay / 60 % 24);
        picker.setMinute(minuteOfDay % 60);
        return picker;
    }

    public static final class TimePickerListener implements android.content.DialogInterface.OnClickListener {
        public final android.widget.NumberPicker hours;
        public final android.widget.NumberPicker minutes;
        public final android.widget.TimePicker from;
        public final android.widget.TimePicker to;
        public final BinaryFunction callback;

        public TimePickerListener(android.widget.NumberPicker hours, android.widget.NumberPicker minutes, BinaryFunction callback) {
            this.hours = hours;
            this.minutes = minutes;
            this.from = null;
            this.to = null;
            this.callback = callback;
        }

        public TimePickerListener(android.widget.TimePicker from, android.widget.TimePicker to, BinaryFunction callback) {
            this.hours = null;
            this.minutes = null;
            this.from = from;
            this.to = to;
            this.callback = callback;
        }

        @Override
        public final void onClick(android.content.DialogInterface dialog, int which) {
            if (this.from != null) {
                this.callback.apply(Integer.valueOf(this.from.getHour() * 60 + this.from.getMinute()),
                        Integer.valueOf(this.to.getHour() * 60 + this.to.getMinute()));
                return;
            }
            int total = this.hours.getValue() * 60 + this.minutes.getValue();
            if (total > 0) {
                this.callback.apply(Integer.valueOf(total), null);
            }
        }
    }

    // ---------- row actions ----------

    /**
     * Stores the value at the chosen index under key, with the type of that value (Integer,
     * Double, Boolean or String), then re-reads the page's rows.
     */
    public static final class PrefChoice implements ValueTransform {
        public final SettingsPanel2 panel;
        public final String key;
        public final List values;

        public PrefChoice(SettingsPanel2 panel, String key, List values) {
            this.panel = panel;
            this.key = key;
            this.values = values;
        }

        @Override
        public final Object invoke(Object index) {
            int i = ((Integer) index).intValue();
            if (i < 0 || i >= this.values.size()) {
                return MediaHelper.UNIT;
            }
            Object value = this.values.get(i);
            if (value instanceof Integer) {
                AppPrefs.putIntPref(this.key, ((Integer) value).intValue());
            } else if (value instanceof Double) {
                AppPrefs.putDoublePref(((Double) value).doubleValue(), this.key);
            } else if (value instanceof Boolean) {
                AppPrefs.putBoolPref(this.key, ((Boolean) value).booleanValue());
            } else {
                AppPrefs.putStringPref(this.key, String.valueOf(value));
            }
            this.panel.runRefreshCallbacks();
            return MediaHelper.UNIT;
        }
    }

    /**
     * A choice row whose writer takes the value, not the index: passes values[index] to write,
     * then re-reads the page's rows. An index out of range writes nothing.
     */
    public static final class IndexedWrite implements ValueTransform {
        public final SettingsPanel2 panel;
        public final List values;
        public final ValueTransform write;

        public IndexedWrite(SettingsPanel2 panel, List values, ValueTransform write) {
            this.panel = panel;
            this.values = values;
            this.write = write;
        }

        @Override
        public final Object invoke(Object index) {
            int i = ((Integer) index).intValue();
            if (i >= 0 && i < this.values.size()) {
                this.write.invoke(this.values.get(i));
                this.panel.runRefreshCallbacks();
            }
            return MediaHelper.UNIT;
        }
    }

    /**
     * A switch that stores its Boolean under key.
     */
    public static final class PrefToggle implements ValueTransform {
        public final SettingsPanel2 panel;
        public final String key;

        public PrefToggle(SettingsPanel2 panel, String key) {
            this.panel = panel;
            this.key = key;
        }

        @Override
        public final Object invoke(Object value) {
            AppPrefs.putBoolPref(this.key, ((Boolean) value).booleanValue());
            return MediaHelper.UNIT;
        }
    }

    /**
     * Developer mode: off goes through SettingChangeHandler 16 (back to the first category); on
     * stores it and adds the developer category to the nav.
     */
    public static final class DeveloperToggle implements ValueTransform {
        public final SettingsPanel2 panel;

        public DeveloperToggle(SettingsPanel2 panel) {
            this.panel = panel;
        }

        @Override
        public final Object invoke(Object value) {
            new SettingChangeHandler(this.panel, 16).invoke(value);
            if (((Boolean) value).booleanValue()) {
                this.panel.rebuildCategories();
            }
            return MediaHelper.UNIT;
        }
    }

    /**
     * The PIN dialogs of the security page (NumpadLauncher): 0 verify to leave kids mode, 1 set
     * the app lock PIN, 2 verify to clear it; 3 opens the kids mode page (showKidsModePage).
     */
    public static final class PinAction implements ItemSource {
        public final SettingsPanel2 panel;
        public final SettingsPanel builder;
        public final int mode;

        public PinAction(SettingsPanel2 panel, SettingsPanel builder, int mode) {
            this.panel = panel;
            this.builder = builder;
            this.mode = mode;
        }

        @Override
        public final Object invoke() {
            Context c = this.panel.getContext();
            if (this.mode == 3) {
                this.panel.showKidsModePage();
            } else if (c instanceof android.app.Activity) {
                new NumpadLauncher((android.app.Activity) c, this.panel, this.mode).invoke();
            }
            return MediaHelper.UNIT;
        }
    }

    /**
     * Looks up the public IP (the device page row) the way the first click on it does.
     */
    public static final class IpLookup implements ItemSource {
        public final SettingsPanel2 panel;

        public IpLookup(SettingsPanel2 panel) {
            this.panel = panel;
        }

        @Override
        public final Object invoke() {
            this.panel.isLoadingIp = true;
            new ActionClickListener2(this.panel, 1).onClick(this.panel);
            return MediaHelper.UNIT;
        }
    }

    /**
     * Opens the launch log (the same page a long press on the version line opens).
     */
    public static final class LaunchLogAction implements ItemSource {
        public final SettingsPanel2 panel;

        public LaunchLogAction(SettingsPanel2 panel) {
            this.panel = panel;
        }

        @Override
        public final Object invoke() {
            new LaunchLogLongClickListener(this.panel).onLongClick(this.panel);
            return MediaHelper.UNIT;
        }
    }

    /**
     * Backup of the settings: 0 writes every backup item that is not hidden into
     * files/backup/settings-backup.zip (SettingsCallback 8 writes, the default kind reports);
     * 1 reads that file back and applies its items (UiCallback 7).
     */
    public static final class BackupAction implements ItemSource {
        public final SettingsPanel2 panel;
        public final int mode;

        public BackupAction(SettingsPanel2 panel, int mode) {
            this.panel = panel;
            this.mode = mode;
        }

        @Override
        public final Object invoke() {
            Context c = this.panel.getContext();
            java.io.File file = backupFile(c);
            if (this.mode == 0) {
                List items = backupItems();
                try {
                    file.getParentFile().mkdirs();
                    java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                    try {
                        new SettingsCallback(this.panel, items, 8).invoke(out);
                    } finally {
                        out.close();
                    }
                    new SettingsCallback(this.panel, items, 9).invoke(file.getAbsolutePath());
                } catch (Exception e) {
                    new ResultCallback3(this.panel, 2).apply(null, e);
                }
                return MediaHelper.UNIT;
            }
            if (!file.exists()) {
                this.panel.toast(c.getString(R.string.settings_row_backup_none));
                return MediaHelper.UNIT;
            }
            try {
                java.io.FileInputStream in = new java.io.FileInputStream(file);
                try {
                    restore(this.panel, in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                new ResultCallback3(this.panel, 2).apply(null, e);
            }
            return MediaHelper.UNIT;
        }
    }

    /**
     * Reads a backup archive and applies its items (UiCallback 7, which reports what it applied).
     */
    public static void restore(SettingsPanel2 panel, java.io.InputStream in) {
        Context c = panel.getContext();
        BackupSource source = BaseModel.readProfileArchive(in);
        new UiCallback(panel, c instanceof com.elvetix.bt.NativeMainActivity ? c : null, source, 7).invoke(backupItems());
    }

    /**
     * Backup over the local network: a phone opens the BackupServer page (QR code on the TV) to
     * download the current backup or upload one, which is restored here.
     */
    public static final class LanBackupAction implements ItemSource {
        public final SettingsPanel2 panel;

        public LanBackupAction(SettingsPanel2 panel) {
            this.panel = panel;
        }

        @Override
        public final Object invoke() {
            Context c = this.panel.getContext();
            if (!(c instanceof android.app.Activity)) {
                return MediaHelper.UNIT;
            }
            if (MediaHelper.getLocalIpAddress() == null) {
                Toast.makeText(c, c.getString(R.string.backup_qr_no_ip), Toast.LENGTH_LONG).show();
                return MediaHelper.UNIT;
            }
            BackupServer server = new BackupServer(new BackupArchive(this.panel), new BackupUpload(this.panel));
            new ServerQrDialog((android.app.Activity) c, R.string.settings_row_backup_lan, R.string.settings_row_backup_lan_hint, server).show();
            return MediaHelper.UNIT;
        }
    }

    /**
     * The developer page's log rows: kind 0 saves a log of this run in the background (WorkerTask 9,
     * its toast ResultCallback3 0); kind 1 serves the crash and saved logs on the LAN while its
     * address shows, as the LAN backup does.
     */
    public static final class DevLogAction implements ItemSource {
        public final SettingsPanel2 panel;
        public final int kind;

        public DevLogAction(SettingsPanel2 panel, int kind) {
            this.panel = panel;
            this.kind = kind;
        }

        @Override
        public final Object invoke() {
            Context c = this.panel.getContext();
            if (this.kind == 0) {
                new Thread(new WorkerTask(c, new ResultCallback3(this.panel, 0), 9), "SaveLog").start();
            } else if (c instanceof android.app.Activity && !new ServerQrDialog((android.app.Activity) c, R.string.settings_dev_row_log_server,
                    R.string.settings_dev_row_log_server_hint, new PlaybackLogServer(c)).show()) {
                Toast.makeText(c, c.getString(R.string.backup_qr_no_ip), Toast.LENGTH_LONG).show();
            }
            return MediaHelper.UNIT;
        }
    }

    /**
     * The backup the LAN page downloads: the archive of backupItems(), built on request.
     */
    public static final class BackupArchive implements ItemSource {
        public final SettingsPanel2 panel;

        public BackupArchive(SettingsPanel2 panel) {
            this.panel = panel;
        }

        @Override
        public final Object invoke() {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            BaseModel.writeArchive(this.panel.getContext(), out, backupItems());
            return out.toByteArray();
        }
    }

    /**
     * A backup uploaded from the LAN page (on the main thread): restored like a local one.
     */
    public static final class BackupUpload implements ValueTransform {
        public final SettingsPanel2 panel;

        public BackupUpload(SettingsPanel2 panel) {
            this.panel = panel;
        }

        @Override
        public final Object invoke(Object bytes) {
            try {
                restore(this.panel, new java.io.ByteArrayInputStream((byte[]) bytes));
            } catch (RuntimeException e) {
                new ResultCallback3(this.panel, 2).apply(null, e);
            }
            return MediaHelper.UNIT;
        }
    }

    public static java.io.File backupFile(Context c) {
        return new java.io.File(new java.io.File(c.getFilesDir(), "backup"), "settings-backup.zip");
    }

    /**
     * The backup items a settings backup holds (screenshots are left out).
     */
    public static List backupItems() {
        ArrayList items = new ArrayList();
        for (BackupItem item : new BackupItem[]{BackupItem.settings, BackupItem.pluginConfigs, BackupItem.localFavorites, BackupItem.watchHistory, BackupItem.usageStats, BackupItem.accounts}) {
            items.add(item);
        }
        return items;
    }

    // ---------- listeners ----------

    public static final class PromptListener implements android.content.DialogInterface.OnClickListener {
        public final EditText input;
        public final ValueTransform onText;

        public PromptListener(EditText input, ValueTransform onText) {
            this.input = input;
            this.onText = onText;
        }

        @Override
        public final void onClick(android.content.DialogInterface dialog, int which) {
            String text = this.input.getText().toString();
            if (text.trim().length() > 0) {
                this.onText.invoke(text);
            }
        }
    }

    public static final class SponsorFlagClick implements View.OnClickListener {
        public final SettingsPanel2 panel;
        public final SponsorBlockPlugin plugin;
        public final SharedPreferences prefs;
        public final LinearLayout details;
        public final int field;
        public final boolean newValue;

        public SponsorFlagClick(SettingsPanel2 panel, SponsorBlockPlugin plugin, SharedPreferences prefs, LinearLayout details, int field, boolean newValue) {
            this.panel = panel;
            this.plugin = plugin;
            this.prefs = prefs;
            this.details = details;
            this.field = field;
            this.newValue = newValue;
        }

        @Override
        public final void onClick(View v) {
            new PrefSetter2(this.plugin.config, this.plugin, this.prefs, this.field).invoke(Boolean.valueOf(this.newValue));
            renderSponsorSection(this.details, this.plugin, this.prefs, this.panel);
        }
    }

    public static final class SponsorThresholdClick implements View.OnClickListener, ValueTransform {
        public final SettingsPanel2 panel;
        public final SponsorBlockPlugin plugin;
        public final SharedPreferences prefs;
        public final LinearLayout details;

        public SponsorThresholdClick(SettingsPanel2 panel, SponsorBlockPlugin plugin, SharedPreferences prefs, LinearLayout details) {
            this.panel = panel;
            this.plugin = plugin;
            this.prefs = prefs;
            this.details = details;
        }

        @Override
        public final void onClick(View v) {
            this.panel.promptText(this.panel.getContext().getString(R.string.settings_plugin_sb_threshold_title), String.valueOf(this.plugin.config.threshold), this);
        }

        @Override
        public final Object invoke(Object text) {
            Integer seconds = NumberParser.toIntOrNull(((String) text).trim());
            if (seconds == null || seconds.intValue() < 0) {
                this.panel.toast(this.panel.getContext().getString(R.string.settings_plugin_sb_threshold_invalid, text));
                return MediaHelper.UNIT;
            }
            new PrefSetter2(this.plugin.config, this.plugin, this.prefs, 5).invoke(seconds);
            renderSponsorSection(this.details, this.plugin, this.prefs, this.panel);
            return MediaHelper.UNIT;
        }
    }

    /**
     * Kinds 0..2 add to a danmaku list, 10..12 remove rule from it, 3 switches cloud sync, 4
     * refreshes the cloud rules at once (UiUpdateRunnable).
     */
    public static final class DanmakuEdit implements View.OnClickListener, ValueTransform {
        public final SettingsPanel2 panel;
        public final DanmakuBlockPlugin plugin;
        public final SharedPreferences prefs;
        public final LinearLayout details;
        public final int kind;
        public final String rule;

        public DanmakuEdit(SettingsPanel2 panel, DanmakuBlockPlugin plugin, SharedPreferences prefs, LinearLayout details, int kind, String rule) {
            this.panel = panel;
            this.plugin = plugin;
            this.prefs = prefs;
            this.details = details;
            this.kind = kind;
            this.rule = rule;
        }

        @Override
        public final void onClick(View v) {
            if (this.kind <= 2) {
                this.panel.promptText(this.panel.getContext().getString(DANMAKU_ADD_TITLES[this.kind]), "", this);
                return;
            }
            if (this.kind == 3) {
                DanmakuBlockConfig cfg = this.plugin.config;
                this.plugin.saveConfig(this.prefs, new DanmakuBlockConfig(cfg.partialKeywords, cfg.exactKeywords, cfg.regexPatterns, cfg.devOverlay, cfg.renderStats, !cfg.cloudSyncEnabled));
            } else if (this.kind == 4) {
                new Thread(new UiUpdateRunnable(this.plugin, this.panel, new PrefsListener(this.details, this.plugin, this.prefs, this.panel, 1), 1), "DanmakuCloudRules").start();
                return;
            } else {
                removeDanmakuRule(this.plugin, this.prefs, this.kind - 10, this.rule);
            }
            new PrefsListener(this.details, this.plugin, this.prefs, this.panel, 1).invoke(null);
        }

        @Override
        public final Object invoke(Object text) {
            if (!addDanmakuRule(this.plugin, this.prefs, this.kind, (String) text) && this.kind == 2) {
                this.panel.toast(this.panel.getContext().getString(R.string.settings_plugin_dm_regex_invalid, (String) text));
            }
            return new PrefsListener(this.details, this.plugin, this.prefs, this.panel, 0).invoke(null);
        }
    }

    /**
     * Adds to (rule null, through a prompt) or removes rule from the title filter's list, with
     * PrefsFilterAction; a pattern that does not compile is refused with a hint.
     */
    public static final class TitleShieldEdit implements View.OnClickListener, ValueTransform {
        public final SettingsPanel2 panel;
        public final TitleShieldPlugin plugin;
        public final SharedPreferences prefs;
        public final LinearLayout details;
        public final int list;
        public final String rule;

        public TitleShieldEdit(SettingsPanel2 panel, TitleShieldPlugin plugin, SharedPreferences prefs, LinearLayout details, int list, String rule) {
            this.panel = panel;
            this.plugin = plugin;
            this.prefs = prefs;
            this.details = details;
            this.list = list;
            this.rule = rule;
        }

        @Override
        public final void onClick(View v) {
            if (this.rule == null) {
                this.panel.promptText(this.panel.getContext().getString(TITLE_LISTS[this.list][0]), "", this);
                return;
            }
            new PrefsFilterAction(this.plugin, this.prefs, TITLE_LISTS[this.list][2]).invoke(this.rule);
            refreshTsBlockSection(this.details, this.plugin, this.prefs, this.panel, String.valueOf(this.list));
        }

        @Override
        public final Object invoke(Object text) {
            new PrefsFilterAction(this.plugin, this.prefs, TITLE_LISTS[this.list][1]).invoke(text);
            if (this.list % 2 == 1 && !titleLists(this.plugin.config)[this.list].contains(((String) text).trim())) {
                this.panel.toast(this.panel.getContext().getString(R.string.settings_plugin_dm_regex_invalid, (String) text));
            }
            refreshTsBlockSection(this.details, this.plugin, this.prefs, this.panel, String.valueOf(this.list));
            return MediaHelper.UNIT;
        }
    }

    /**
     * Kind 0 adds a server, 1 opens a server's menu (on/off, then ActionMenuTask's area, edit and
     * delete), 3 switches auto switch.
     */
    public static final class RegionEdit implements View.OnClickListener, ValueTransform {
        public final SettingsPanel2 panel;
        public final RegionUnlockPlugin plugin;
        public final SharedPreferences prefs;
        public final LinearLayout details;
        public final int kind;
        public final RegionEntry entry;
        public final Flag flag;
        public final TextView view;

        public RegionEdit(SettingsPanel2 panel, RegionUnlockPlugin plugin, SharedPreferences prefs, LinearLayout details, int kind, RegionEntry entry, Flag flag, TextView view) {
            this.panel = panel;
            this.plugin = plugin;
            this.prefs = prefs;
            this.details = details;
            this.kind = kind;
            this.entry = entry;
            this.flag = flag;
            this.view = view;
        }

        @Override
        public final void onClick(View v) {
            if (this.kind == 0) {
                this.panel.showNameUrlDialog(this.panel.getContext().getString(R.string.settings_plugin_region_unlock_add), "", "",
                        new BoundFunction(this.panel, this.plugin, this.prefs, new PreferenceSaveAction(this.details, this.plugin, this.prefs, this.panel, 1), 1), 1);
                return;
            }
            if (this.kind == 3) {
                toggleEnabledState(this.flag, this.view, this.panel, this.plugin, this.prefs);
                return;
            }
            Context c = this.panel.getContext();
            this.panel.showChoicePopup(this.entry.name, java.util.Arrays.asList(this.panel.onOff(!this.entry.enabled),
                    c.getString(R.string.settings_plugin_region_unlock_area), c.getString(R.string.settings_plugin_region_unlock_edit_dialog),
                    c.getString(R.string.settings_plugin_blana_delete_title)), -1, this);
        }

        /** Kind 1: the index picked in the server's menu. */
        @Override
        public final Object invoke(Object index) {
            PreferenceSaveAction refresh = new PreferenceSaveAction(this.details, this.plugin, this.prefs, this.panel, 0);
            if (((Integer) index).intValue() == 0) {
                this.plugin.setEntryEnabled(this.prefs, this.entry.name, this.entry.baseUrl, !this.entry.enabled);
                refresh.invoke(this.entry.name + "|" + this.entry.baseUrl);
            } else {
                new ActionMenuTask(this.panel, this.entry, this.plugin, this.prefs, refresh, ((Integer) index).intValue() - 1).invoke();
            }
            return MediaHelper.UNIT;
        }
    }

    public static final class BlanaEdit implements View.OnClickListener, ValueTransform {
        public final SettingsPanel2 panel;
        public final BlanaPlugin plugin;
        public final SharedPreferences prefs;
        public final LinearLayout details;
        public final BLanaEndpoint endpoint;

        public BlanaEdit(SettingsPanel2 panel, BlanaPlugin plugin, SharedPreferences prefs, LinearLayout details, BLanaEndpoint endpoint) {
            this.panel = panel;
            this.plugin = plugin;
            this.prefs = prefs;
            this.details = details;
            this.endpoint = endpoint;
        }

        @Override
        public final void onClick(View v) {
            if (this.endpoint == null) {
                this.panel.promptText(this.panel.getContext().getString(R.string.settings_plugin_blana_add_title), "", this);
                return;
            }
            this.panel.showChoicePopup(this.endpoint.name, java.util.Arrays.asList(this.panel.onOff(!this.endpoint.enabled),
                    this.panel.getContext().getString(R.string.settings_plugin_region_unlock_edit_dialog)), -1, this);
        }

        /**
         * A server's menu choice (0 on/off, 1 the edit dialog), or the edit's "name|url" once
         * saved; without a server, the "name url" typed into the add prompt.
         */
        @Override
        public final Object invoke(Object text) {
            if (this.endpoint != null) {
                if (Integer.valueOf(0).equals(text)) {
                    this.plugin.setEndpointEnabled(this.prefs, this.endpoint.name, this.endpoint.baseUrl, !this.endpoint.enabled);
                } else if (Integer.valueOf(1).equals(text)) {
                    this.panel.showNameUrlDialog(this.panel.getContext().getString(R.string.settings_plugin_region_unlock_edit_dialog), this.endpoint.name,
                            this.endpoint.baseUrl, new BoundFunction(this.plugin, this.prefs, this.endpoint, this, 2), 2);
                    return MediaHelper.UNIT;
                }
                renderBlanaSection(this.details, this.plugin, this.prefs, this.panel);
                return MediaHelper.UNIT;
            }
            String[] parts = ((String) text).trim().split("\\s+");
            if (parts.length == 2) {
                this.plugin.addEndpoint(this.prefs, parts[0], parts[1]);
            }
            renderBlanaSection(this.details, this.plugin, this.prefs, this.panel);
            return MediaHelper.UNIT;
        }
    }

    /**
     * Kind 0 edits the host; 1..3 switch fullOverride, allowPcdn, parallelMirrors.
     */
    public static final class CdnEdit implements View.OnClickListener, ValueTransform {
        public final SettingsPanel2 panel;
        public final CustomCdnPlugin plugin;
        public final SharedPreferences prefs;
        public final LinearLayout details;
        public final int kind;

        public CdnEdit(SettingsPanel2 panel, CustomCdnPlugin plugin, SharedPreferences prefs, LinearLayout details, int kind) {
            this.panel = panel;
            this.plugin = plugin;
            this.prefs = prefs;
            this.details = details;
            this.kind = kind;
        }

        @Override
        public final void onClick(View v) {
            CdnConfig c = this.plugin.config;
            if (this.kind == 0) {
                this.panel.promptText(this.panel.getContext().getString(R.string.settings_plugin_custom_cdn_host_title), c.host, this);
                return;
            }
            CdnConfig next = this.kind == 1 ? CdnConfig.copy(c, null, !c.fullOverride, false, false, 0, 0, false, null, null, 509)
                    : this.kind == 2 ? CdnConfig.copy(c, null, false, !c.allowPcdn, false, 0, 0, false, null, null, 507)
                    : CdnConfig.copy(c, null, false, false, false, 0, 0, !c.parallelMirrors, null, null, 447);
            this.plugin.saveConfig(this.prefs, next);
            renderCdnSection(this.details, this.plugin, this.prefs, this.panel);
        }

        @Override
        public final Object invoke(Object text) {
            if (!setCdnHost(this.plugin, this.prefs, (String) text)) {
                this.panel.toast(this.panel.getContext().getString(R.string.settings_plugin_custom_cdn_host_invalid, text));
            }
            renderCdnSection(this.details, this.plugin, this.prefs, this.panel);
            return MediaHelper.UNIT;
        }
    }
}
