/*
 * Zero-argument callback with two behaviours picked by phase: phase 0 rebuilds a reorderable grid
 * of chips from a saved order and an enabled set, and phase 1 refreshes one plugin card from that
 * plugin's stored enabled state. Each constructor fixes the phase and fills the shared fields with
 * objects whose types depend on it. invoke casts them back in the matching branch, so a field is
 * only valid in the branch of the constructor that filled it. Both branches return
 * MediaHelper.UNIT.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.elvetix.bt.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DeferredSettingsAction extends ActionCallback3 implements ItemSource {
    /**
     * Set to 0 by the first constructor and to 1 by the second; invoke runs the plugin-card branch
     * for any value other than 0.
     */
    public final int phase;
    /**
     * These slots are untyped: state holds a MutableInt in phase 0 but SharedPreferences in phase
     * 1, and container holds a ReorderGridLayout or a Plugin.
     */
    public final Object state;
    public final Object container;
    public final Serializable items;
    public final Object order;
    public final Object enabled;
    public final Object toggleRow;
    public final SettingsPanel2 tabView;
    public final Object focusTarget;
    public final Object contentHolder;

    public DeferredSettingsAction(MutableInt mutableInt, ReorderGridLayout reorderGridLayout, ArrayList arrayList, ArrayList arrayList2, Set set, Map map, SettingsPanel2 settingsPanel2, ValueTransform valueTransform, SettingsPanel settingsPanel) {
        // The superclass gets an arity of 0, an owner class, a name and a signature string; invoke
        // below never reads them.
        super(0, MediaUtils.class, "rebuild", "buildReorderGridNow$rebuild(Lkotlin/jvm/internal/Ref$IntRef;Lcom/elvetix/bt/views/SettingsTabView$SettingsBuilder$buildReorderGridNow$flow$1;Ljava/util/List;Ljava/util/List;Ljava/util/Set;Ljava/util/Map;Lcom/elvetix/bt/views/SettingsTabView;Lkotlin/jvm/functions/Function1;Lcom/elvetix/bt/views/SettingsTabView$SettingsBuilder;)V");
        this.phase = 0;
        this.state = mutableInt;
        this.container = reorderGridLayout;
        this.items = arrayList;
        this.order = arrayList2;
        this.enabled = set;
        this.toggleRow = map;
        this.tabView = settingsPanel2;
        this.focusTarget = valueTransform;
        this.contentHolder = settingsPanel;
    }

    @Override
    public final Object invoke() {
        int color;
        switch (this.phase) {
            case 0:
                MutableInt mutableInt = (MutableInt) this.state;
                ReorderGridLayout reorderGridLayout = (ReorderGridLayout) this.container;
                ArrayList arrayList = (ArrayList) this.items;
                ArrayList arrayList2 = (ArrayList) this.order;
                Set set = (Set) this.enabled;
                Map map = (Map) this.toggleRow;
                ValueTransform valueTransform = (ValueTransform) this.focusTarget;
                SettingsPanel settingsPanel = (SettingsPanel) this.contentHolder;
                // The shared counter is reset to -1, and the grid and working list are emptied
                // first, so repeated calls rebuild from scratch instead of appending duplicate
                // chips.
                mutableInt.value = -1;
                reorderGridLayout.removeAllViews();
                arrayList.clear();
                // Keep the saved order for entries that are still enabled, then append new ones
                ArrayList arrayList3 = new ArrayList();
                // Example: saved order [b, x, a] with enabled {a, b, c} keeps b then a and drops
                // x; the loop below then appends c, giving [b, a, c]. New entries follow the set's
                // iteration order.
                for (Object obj : arrayList2) {
                    if (set.contains((String) obj)) {
                        arrayList3.add(obj);
                    }
                }
                arrayList.addAll(arrayList3);
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    // Skips keys already kept from the saved order, so each enabled key appears
                    // once.
                    if (!arrayList.contains(str)) {
                        arrayList.add(str);
                    }
                }
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    String str2 = (String) it2.next();
                    // Adds one chip per entry in final order; every chip receives the same grid,
                    // counter, lists and panel, so all chips act on that shared state.
                    reorderGridLayout.addView(SettingsPanel.Companion.createOrderChip(map, this.tabView, reorderGridLayout, mutableInt, valueTransform, arrayList, arrayList2, settingsPanel, str2));
                }
                return MediaHelper.UNIT;
            default:
                SharedPreferences sharedPreferences = (SharedPreferences) this.state;
                Plugin plugin = (Plugin) this.container;
                Flag flag = (Flag) this.items;
                TextView textView = (TextView) this.order;
                Flag flag2 = (Flag) this.enabled;
                LinearLayout linearLayout = (LinearLayout) this.toggleRow;
                LinearLayout linearLayout2 = (LinearLayout) this.focusTarget;
                TextView textView2 = (TextView) this.contentHolder;
                SettingsPanel2 settingsPanel2 = this.tabView;
                // attached is forced to true for the refresh and restored in finally, so its
                // earlier value returns even if reading prefs or updating views throws.
                boolean wasAttached = settingsPanel2.attached;
                settingsPanel2.attached = true;
                try {
                    boolean isPluginEnabled = PluginPrefs.isPluginEnabled(sharedPreferences, plugin.getId());
                    // Views are only changed when the stored enabled state differs from the cached
                    // flag; an unchanged state goes straight to the re-render check.
                    if (isPluginEnabled != flag.value) {
                        flag.value = isPluginEnabled;
                        textView.setText(isPluginEnabled ? settingsPanel2.getContext().getString(R.string.settings_plugins_enabled) : settingsPanel2.getContext().getString(R.string.settings_plugins_disabled));
                        if (flag.value) {
                            color = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
                        } else {
                            // The disabled state uses a fixed color chosen by theme instead of the
                            // theme color.
                            color = AppPrefs.isLightTheme() ? 1929379840 : -1375731713;
                        }
                        SettingsPanel.setValueColor(textView, color);
                        // Disabling while expanded collapses the section. flag2 is cleared, and
                        // focus moves to linearLayout2 if it sits inside the section. The section
                        // is then emptied and hidden, so focus is not left on a removed view.
                        if (!flag.value && flag2.value) {
                            flag2.value = false;
                            if (linearLayout.findFocus() != null) {
                                linearLayout2.requestFocus();
                            }
                            linearLayout.removeAllViews();
                            linearLayout.setVisibility(View.GONE);
                        }
                        SettingsPanel2.updateExpandLabel(flag, plugin, textView2, flag2, settingsPanel2);
                    }
                    // Runs on every call, not only after a change, so an enabled, expanded section
                    // is re-rendered each time; focus is moved out of it first.
                    if (flag2.value && flag.value) {
                        if (linearLayout.findFocus() != null) {
                            linearLayout2.requestFocus();
                        }
                        SettingsPanel2.renderSectionContent(linearLayout, flag, plugin, settingsPanel2, sharedPreferences);
                    }
                    return MediaHelper.UNIT;
                } finally {
                    settingsPanel2.attached = wasAttached;
                }
        }
    }

    /**
     * Phase 1 constructor; its arguments land in slots named for phase 0, e.g. the Plugin goes
     * into container, the enabled flag into items and the expand flag into enabled.
     */
    public DeferredSettingsAction(SettingsPanel2 settingsPanel2, SharedPreferences sharedPreferences, Plugin plugin, Flag flag, TextView textView, Flag flag2, LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView2) {
        super(0, MediaUtils.class, "syncFromWeb", "pluginCard$lambda$0$syncFromWeb(Lcom/elvetix/bt/views/SettingsTabView;Landroid/content/SharedPreferences;Lcom/elvetix/bt/plugins/Plugin;Lkotlin/jvm/internal/Ref$BooleanRef;Landroid/widget/TextView;Lkotlin/jvm/internal/Ref$BooleanRef;Landroid/widget/LinearLayout;Landroid/widget/LinearLayout;Landroid/widget/TextView;)V");
        this.phase = 1;
        this.tabView = settingsPanel2;
        this.state = sharedPreferences;
        this.container = plugin;
        this.items = flag;
        this.order = textView;
        this.enabled = flag2;
        this.toggleRow = linearLayout;
        this.focusTarget = linearLayout2;
        this.contentHolder = textView2;
    }
}
