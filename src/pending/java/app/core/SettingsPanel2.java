package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
public final class SettingsPanel2 extends FrameLayout {
    public final float density;
    /**
     * True while the panel is on screen, and while a plug-in card re-syncs itself.
     */
    public boolean attached;
    public OverlayDismisser popup;
    /**
     * Plug-in id to the card's re-sync action (DeferredSettingsAction phase 1).
     */
    public final LinkedHashMap pluginRows = new LinkedHashMap();
    /**
     * Page key to the action that reloads it; the config server's changes reload these.
     */
    public final LinkedHashMap playerContainer = new LinkedHashMap();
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
    public final ArrayList navItems = new ArrayList();
    public int selectedCategory;
    /**
     * Rows built on the current page that re-read their value when settings change.
     */
    public final ArrayList rowViews = new ArrayList();
    /**
     * Sub-labels of the current page that re-read their text when settings are refreshed.
     */
    public final ArrayList subEntries = new ArrayList();
    public final LinearLayout navLayout;
    public final ScrollView contentScroll;
    /**
     * The index a choice popup starts on when the row has no valid selection.
     */
    public static final int defaultSelection = 0;

    public SettingsPanel2(Context context) {
        super(context);
        this.density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        this.navLayout = new LinearLayout(context);
        this.navLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(this.navLayout, new LinearLayout.LayoutParams((int) (160 * this.density), -1));
        this.contentScroll = new ScrollView(context);
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentScroll.addView(this.contentLayout, new ViewGroup.LayoutParams(-1, -2));
        root.addView(this.contentScroll, new LinearLayout.LayoutParams(0, -1, 1.0f));
        addView(root, new FrameLayout.LayoutParams(-1, -1));
        this.playerContainer.put("plugins", new PluginsPageReload(this));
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
        for (Object label : categories(this)) {
            TextView tab = new TextView(getContext());
            tab.setText((String) label);
            int pad = (int) (12 * this.density);
            tab.setPadding(pad, pad, pad, pad);
            tab.setFocusable(true);
            tab.setOnClickListener(new CategoryTabClick(this, this.navItems.size()));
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
        this.selectedCategory = Math.max(0, Math.min(index, list.size() - 1));
        this.refreshJob = this.selectedCategory;
        this.rowViews.clear();
        this.subEntries.clear();
        renderPluginsPage();
        updateNavHighlight();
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
        this.contentScroll.setVerticalScrollBarEnabled(AppPrefs.getBoolPref("scrollbar_enabled", true));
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        this.attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * The category labels, in nav order.
     */
    public static List categories(SettingsPanel2 panel) {
        ArrayList list = new ArrayList();
        list.add(panel.getContext().getString(R.string.settings_nav_plugins));
        return list;
    }

    /**
     * Rebuilds the plug-in page: one card per registered plug-in, enabled as PluginPrefs says.
     */
    public final void renderPluginsPage() {
        this.contentLayout.removeAllViews();
        this.pluginRows.clear();
        SharedPreferences prefs = getContext().getSharedPreferences("app_prefs", 0);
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
        builder.invoke();
        this.contentLayout.addView(builder.container);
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

    public static int toggleColor(boolean enabled) {
        if (enabled) {
            return AppPrefs.isDarkMode() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        }
        return AppPrefs.isDarkMode() ? 1929379840 : -1375731713;
    }

    /**
     * Flips the plug-in on or off, stores it with PluginPrefs and updates the card. Switching off
     * collapses the card's options.
     */
    public static void togglePluginEnabled(Flag enabled, Plugin plugin, Flag expanded, LinearLayout details, SharedPreferences prefs, TextView toggleView, SettingsPanel2 panel, TextView statusView) {
        enabled.value = !enabled.value;
        PluginPrefs.setPluginEnabled(prefs, plugin.getId(), enabled.value);
        toggleView.setText(panel.getContext().getString(enabled.value ? R.string.settings_plugins_enabled : R.string.settings_plugins_disabled));
        toggleView.setTextColor(toggleColor(enabled.value));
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
        details.removeAllViews();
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
        row.setTextColor(AppPrefs.isDarkMode() ? -570425344 : -167772161);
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
        new AlertDialog.Builder(getContext()).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok, new PromptListener(input, onText))
                .setNegativeButton(android.R.string.cancel, null).show();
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
            row.setTextColor(AppPrefs.isDarkMode() ? -570425344 : -167772161);
            sections.addView(row);
        }
    }

    // ---------- sponsor-segment skipping ----------

    public static void renderSponsorSection(LinearLayout details, SponsorBlockPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel) {
        Binder cfg = plugin.config;
        String[] labels = {"enabled", "autoSkip", "showToast", "showMarkers", "muteSegments"};
        boolean[] values = {cfg.enabled, cfg.autoSkip, cfg.showToast, cfg.showMarkers, cfg.muteSegments};
        for (int i = 0; i < labels.length; i++) {
            panel.addRow(details, labels[i] + ": " + panel.onOff(values[i]), new SponsorFlagClick(panel, plugin, prefs, details, i, !values[i]));
        }
        panel.addRow(details, "threshold: " + cfg.threshold + "s", new SponsorThresholdClick(panel, plugin, prefs, details));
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
            row.setOnClickListener(new CategoryClick(checked, cfg, key, plugin, prefs, panel, icon, row, label));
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
     */
    public static void refreshDanmakuBlock(LinearLayout details, DanmakuBlockPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel, String focusKey) {
        details.removeAllViews();
        DanmakuBlockConfig cfg = plugin.config;
        panel.addRow(details, "cloudSyncEnabled: " + panel.onOff(cfg.cloudSyncEnabled), new DanmakuEdit(panel, plugin, prefs, details, 3, null));
        if (cfg.cloudSyncEnabled) {
            panel.addRow(details, panel.getContext().getString(R.string.settings_plugin_dm_cloud_rules_title, Integer.valueOf(plugin.getCloudRuleCount())), new DanmakuEdit(panel, plugin, prefs, details, 4, null));
        }
        List[] lists = {cfg.partialKeywords, cfg.exactKeywords, cfg.regexPatterns};
        String[] titles = {"partialKeywords", "exactKeywords", "regexPatterns"};
        for (int i = 0; i < 3; i++) {
            panel.addHeader(details, titles[i]);
            for (Object rule : lists[i]) {
                panel.addRow(details, "\u2716 " + rule, new DanmakuEdit(panel, plugin, prefs, details, 10 + i, (String) rule));
            }
            panel.addRow(details, "+ " + titles[i], new DanmakuEdit(panel, plugin, prefs, details, i, null));
        }
    }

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

    /**
     * Lists the column-page title keywords and regexes (each row removes its entry) with rows to
     * add more. A regex that does not compile is refused.
     */
    public static void refreshTsBlockSection(LinearLayout details, TitleShieldPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel, String focusKey) {
        details.removeAllViews();
        TitleShieldConfig cfg = plugin.config;
        panel.addHeader(details, "articleKeywords");
        for (Object word : cfg.articleKeywords) {
            panel.addRow(details, "\u2716 " + word, new TitleShieldEdit(panel, plugin, prefs, details, 10, (String) word));
        }
        panel.addRow(details, "+ articleKeywords", new TitleShieldEdit(panel, plugin, prefs, details, 0, null));
        panel.addHeader(details, "articleRegex");
        for (Object pattern : cfg.articleRegex) {
            panel.addRow(details, "\u2716 " + pattern, new TitleShieldEdit(panel, plugin, prefs, details, 11, (String) pattern));
        }
        panel.addRow(details, "+ articleRegex", new TitleShieldEdit(panel, plugin, prefs, details, 1, null));
    }

    public static boolean addTitleRule(TitleShieldPlugin plugin, SharedPreferences prefs, boolean regex, String rule) {
        String text = rule.trim();
        List target = regex ? plugin.config.articleRegex : plugin.config.articleKeywords;
        if (text.length() == 0 || target.contains(text)) {
            return false;
        }
        if (regex) {
            try {
                new RegexPattern(text);
            } catch (RuntimeException e) {
                return false;
            }
        }
        target.add(text);
        plugin.saveConfig(prefs, plugin.config);
        return true;
    }

    // ---------- region unlock ----------

    /**
     * Lists the proxy servers (a click switches one on or off), the per-server seconds and the
     * auto-switch flag, and a row to add a server as "name url [area]".
     */
    public static void refreshPluginSection(LinearLayout details, RegionUnlockPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel, String focusKey) {
        details.removeAllViews();
        TextView auto = panel.addRow(details, "", null);
        Flag autoFlag = new Flag();
        autoFlag.value = plugin.config.autoSwitch;
        auto.setText("autoSwitch: " + panel.onOff(autoFlag.value));
        auto.setOnClickListener(new RegionEdit(panel, plugin, prefs, details, 3, null, autoFlag, auto));
        for (Object item : plugin.config.regions) {
            RegionEntry entry = (RegionEntry) item;
            panel.addRow(details, (entry.enabled ? "\u2611 " : "\u2610 ") + entry.name + "  " + entry.baseUrl + (entry.area.length() > 0 ? "  [" + entry.area + "]" : ""),
                    new RegionEdit(panel, plugin, prefs, details, 1, entry, null, null));
        }
        panel.addRow(details, "+ " + panel.getContext().getString(R.string.settings_plugin_region_unlock_name_hint), new RegionEdit(panel, plugin, prefs, details, 0, null, null, null));
    }

    /**
     * Switches the region plug-in's auto switch and shows the new state.
     */
    public static void toggleEnabledState(Flag state, TextView valueView, SettingsPanel2 panel, RegionUnlockPlugin plugin, SharedPreferences prefs) {
        state.value = !state.value;
        plugin.config.autoSwitch = state.value;
        plugin.saveConfig(prefs, plugin.config);
        valueView.setText("autoSwitch: " + panel.onOff(state.value));
    }

    /**
     * Parses "name url [area]" and adds the server; returns the plug-in's error code (or
     * "invalid_url" when the text has no URL), null on success.
     */
    public static String addRegionFromText(RegionUnlockPlugin plugin, SharedPreferences prefs, String text) {
        String[] parts = text.trim().split("\\s+");
        if (parts.length < 2) {
            return "invalid_url";
        }
        return plugin.addEntry(prefs, parts[0], parts[1], parts.length > 2 ? parts[2] : "");
    }

    // ---------- BLana and custom CDN ----------

    public static void renderBlanaSection(LinearLayout details, BlanaPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel) {
        details.removeAllViews();
        panel.addRow(details, panel.getContext().getString(R.string.settings_plugin_blana_seconds, Integer.valueOf(plugin.config.durationSeconds)), null);
        for (Object item : plugin.config.endpoints) {
            BLanaEndpoint endpoint = (BLanaEndpoint) item;
            panel.addRow(details, (endpoint.enabled ? "\u2611 " : "\u2610 ") + endpoint.name + "  " + endpoint.baseUrl, new BlanaEdit(panel, plugin, prefs, details, endpoint));
        }
        panel.addRow(details, "+ name url", new BlanaEdit(panel, plugin, prefs, details, null));
    }

    public static void renderCdnSection(LinearLayout details, CustomCdnPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel) {
        details.removeAllViews();
        CdnConfig cfg = plugin.config;
        panel.addRow(details, "host: " + (cfg.host.length() == 0 ? "-" : cfg.host), new CdnEdit(panel, plugin, prefs, details, 0));
        panel.addRow(details, "fullOverride: " + panel.onOff(cfg.fullOverride), new CdnEdit(panel, plugin, prefs, details, 1));
        panel.addRow(details, "allowPcdn: " + panel.onOff(cfg.allowPcdn), new CdnEdit(panel, plugin, prefs, details, 2));
        panel.addRow(details, "parallelMirrors: " + panel.onOff(cfg.parallelMirrors), new CdnEdit(panel, plugin, prefs, details, 3));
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
    }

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
        ((TextView) panel.navItems.get(panel.selectedCategory)).requestFocus();
    }

    /**
     * Focuses the first focusable row in child; false when none can take focus yet (for example
     * before layout), so the caller can retry.
     */
    public static boolean requestFirstFocus(LinearLayout child, MutableInt scrollState, LinearLayout root) {
        View first = firstFocusable(child);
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
            ((TextView) this.navItems.get(this.selectedCategory)).requestFocus();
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
        text.setTextColor(focused ? 0xF5FFFFFF : (AppPrefs.isDarkMode() ? 0x99000000 : 0xC9FFFFFF));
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
            TextView tab = (TextView) this.navItems.get(i);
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

    // ---------- listeners ----------

    public static final class PluginsPageReload implements ItemSource {
        public final SettingsPanel2 panel;

        public PluginsPageReload(SettingsPanel2 panel) {
            this.panel = panel;
        }

        /**
         * Run when the config server changed a plug-in (TabRefreshTask).
         */
        @Override
        public final Object invoke() {
            this.panel.renderPluginsPage();
            return MediaHelper.UNIT;
        }
    }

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
            this.details.removeAllViews();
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
            this.panel.promptText("threshold", String.valueOf(this.plugin.config.threshold), this);
        }

        @Override
        public final Object invoke(Object text) {
            Integer seconds = NumberParser.toIntOrNull(((String) text).trim());
            if (seconds == null || seconds.intValue() < 0) {
                this.panel.toast("threshold: " + text);
                return MediaHelper.UNIT;
            }
            new PrefSetter2(this.plugin.config, this.plugin, this.prefs, 5).invoke(seconds);
            this.details.removeAllViews();
            renderSponsorSection(this.details, this.plugin, this.prefs, this.panel);
            return MediaHelper.UNIT;
        }
    }

    public static final class CategoryClick implements View.OnClickListener {
        public final Flag checked;
        public final Binder cfg;
        public final String key;
        public final SponsorBlockPlugin plugin;
        public final SharedPreferences prefs;
        public final SettingsPanel2 panel;
        public final ImageView icon;
        public final LinearLayout row;
        public final TextView label;

        public CategoryClick(Flag checked, Binder cfg, String key, SponsorBlockPlugin plugin, SharedPreferences prefs, SettingsPanel2 panel, ImageView icon, LinearLayout row, TextView label) {
            this.checked = checked;
            this.cfg = cfg;
            this.key = key;
            this.plugin = plugin;
            this.prefs = prefs;
            this.panel = panel;
            this.icon = icon;
            this.row = row;
            this.label = label;
        }

        @Override
        public final void onClick(View v) {
            toggleItem(this.checked, this.cfg, this.key, this.plugin, this.prefs, this.panel, this.icon, this.row, this.label);
        }
    }

    /**
     * Kinds 0..2 add to a danmaku list, 10..12 remove rule from it, 3 switches cloud sync, 4
     * refreshes the cloud rules.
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
                this.panel.promptText("+", "", this);
                return;
            }
            if (this.kind == 3) {
                DanmakuBlockConfig cfg = this.plugin.config;
                this.plugin.saveConfig(this.prefs, new DanmakuBlockConfig(cfg.partialKeywords, cfg.exactKeywords, cfg.regexPatterns, cfg.devOverlay, cfg.renderStats, !cfg.cloudSyncEnabled));
            } else if (this.kind == 4) {
                new Thread(new ViewUpdateTask(this.plugin, this.panel, this.details, this.prefs), "DanmakuCloudRules").start();
                return;
            } else {
                removeDanmakuRule(this.plugin, this.prefs, this.kind - 10, this.rule);
            }
            refreshDanmakuBlock(this.details, this.plugin, this.prefs, this.panel, null);
        }

        @Override
        public final Object invoke(Object text) {
            if (!addDanmakuRule(this.plugin, this.prefs, this.kind, (String) text) && this.kind == 2) {
                this.panel.toast(this.panel.getContext().getString(R.string.settings_plugin_dm_regex_invalid));
            }
            refreshDanmakuBlock(this.details, this.plugin, this.prefs, this.panel, null);
            return MediaHelper.UNIT;
        }
    }

    /**
     * Kinds 0/1 add a keyword/regex, 10/11 remove one.
     */
    public static final class TitleShieldEdit implements View.OnClickListener, ValueTransform {
        public final SettingsPanel2 panel;
        public final TitleShieldPlugin plugin;
        public final SharedPreferences prefs;
        public final LinearLayout details;
        public final int kind;
        public final String rule;

        public TitleShieldEdit(SettingsPanel2 panel, TitleShieldPlugin plugin, SharedPreferences prefs, LinearLayout details, int kind, String rule) {
            this.panel = panel;
            this.plugin = plugin;
            this.prefs = prefs;
            this.details = details;
            this.kind = kind;
            this.rule = rule;
        }

        @Override
        public final void onClick(View v) {
            if (this.kind < 10) {
                this.panel.promptText("+", "", this);
                return;
            }
            (this.kind == 10 ? this.plugin.config.articleKeywords : this.plugin.config.articleRegex).remove(this.rule);
            this.plugin.saveConfig(this.prefs, this.plugin.config);
            refreshTsBlockSection(this.details, this.plugin, this.prefs, this.panel, null);
        }

        @Override
        public final Object invoke(Object text) {
            if (!addTitleRule(this.plugin, this.prefs, this.kind == 1, (String) text) && this.kind == 1) {
                this.panel.toast(this.panel.getContext().getString(R.string.settings_plugin_dm_regex_invalid));
            }
            refreshTsBlockSection(this.details, this.plugin, this.prefs, this.panel, null);
            return MediaHelper.UNIT;
        }
    }

    /**
     * Kind 0 adds a server, 1 switches entry on or off, 3 switches auto switch.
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
                this.panel.promptText(this.panel.getContext().getString(R.string.settings_plugin_region_unlock_url_hint), "", this);
                return;
            }
            if (this.kind == 3) {
                toggleEnabledState(this.flag, this.view, this.panel, this.plugin, this.prefs);
                return;
            }
            this.plugin.setEntryEnabled(this.prefs, this.entry.name, this.entry.baseUrl, !this.entry.enabled);
            refreshPluginSection(this.details, this.plugin, this.prefs, this.panel, null);
        }

        @Override
        public final Object invoke(Object text) {
            String error = addRegionFromText(this.plugin, this.prefs, (String) text);
            if (error != null) {
                this.panel.toast(this.panel.getContext().getString(R.string.settings_plugin_region_unlock_url_invalid) + " (" + error + ")");
            }
            refreshPluginSection(this.details, this.plugin, this.prefs, this.panel, null);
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
                this.panel.promptText("name url", "", this);
                return;
            }
            this.plugin.setEndpointEnabled(this.prefs, this.endpoint.name, this.endpoint.baseUrl, !this.endpoint.enabled);
            renderBlanaSection(this.details, this.plugin, this.prefs, this.panel);
        }

        @Override
        public final Object invoke(Object text) {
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
                this.panel.promptText("host", c.host, this);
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
                this.panel.toast("host: " + text);
            }
            renderCdnSection(this.details, this.plugin, this.prefs, this.panel);
            return MediaHelper.UNIT;
        }
    }
}
