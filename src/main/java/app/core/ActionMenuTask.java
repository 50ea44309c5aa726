/*
 * Shows the UI step for one entry and leaves the actual change to a callback that runs when the
 * user confirms. Each branch passes the same panel, plugin, preferences, entry and listener to its
 * callback: `RegionPopupCallback`, `RegionSaver` behind a `DialogClickListener`, or
 * `RegionDeleter`. The edit and delete branches need the panel's context to be an `Activity`, and
 * they show nothing otherwise. Every branch returns `MediaHelper.UNIT`.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Actions for one region-unlock entry: choose its area, edit it, or confirm its deletion.
public final class ActionMenuTask implements ItemSource {
    public final int kind; // 0 = choose area, 1 = edit, other = delete
    public final SettingsPanel2 view;
    public final RegionEntry item;
    public final RegionUnlockPlugin handler;
    public final SharedPreferences prefs;
    /**
     * `invoke` only forwards `listener` into the callbacks and never calls it directly.
     */
    public final ValueTransform listener;

    public ActionMenuTask(SettingsPanel2 view, RegionEntry item, RegionUnlockPlugin handler, SharedPreferences prefs, ValueTransform listener, int kind) {
        this.kind = kind;
        this.view = view;
        this.item = item;
        this.handler = handler;
        this.prefs = prefs;
        this.listener = listener;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0 -> {
                // --- 地區 ---
                SettingsPanel2 settingsPanel = view;
                // Labels are added in the same order as `categories`, so a position picked in the
                // popup refers to the same position in `settingsPanel.categories`.
                List categoryLabels = new ArrayList(CollectionUtils.sizeHint(settingsPanel.categories, 10));
                Iterator categoryIt = settingsPanel.categories.iterator();
                while (categoryIt.hasNext()) {
                    String category = (String) categoryIt.next();
                    String label = settingsPanel.getRegionUnlockLabel(category);
                    categoryLabels.add(label);
                }
                List regions = settingsPanel.categories;
                RegionEntry entry = item;
                String currentArea = entry.area;
                // If the entry's area is not among the categories, `indexOf` gives -1 and the
                // popup preselects position 0 instead.
                int selectedIndex = regions.indexOf(currentArea);
                if (selectedIndex < 0) selectedIndex = 0;
                // The popup only displays the choice; storing the picked area is left to
                // `RegionPopupCallback`, which receives the entry, preferences and listener.
                settingsPanel.showChoicePopup(UiHelper.getLocalizedString(settingsPanel, R.string.settings_plugin_region_unlock_area, "getString(...)"), categoryLabels, selectedIndex, new RegionPopupCallback(settingsPanel, handler, prefs, entry, listener, 4));
                return MediaHelper.UNIT;
            }
            case 1 -> {
                // --- 編輯 ---
                RegionEntry region = item;
                String name = region.name;
                String url = region.baseUrl;
                SettingsPanel2 panel = view;
                RegionUnlockPlugin handler = this.handler;
                SharedPreferences prefs = this.prefs;
                RegionEntry entry = item;
                ValueTransform listener = this.listener;
                // The saver is created before the `Activity` check. It only takes effect through
                // the OK button, so without an `Activity` it is never used.
                RegionSaver saver = new RegionSaver(panel, handler, prefs, entry, listener);
                // `AlertDialog.Builder` needs an `Activity`. When the panel's context is anything
                // else, the edit branch shows nothing and still returns `UNIT`.
                Activity activity = view.getContext() instanceof Activity ? (Activity) view.getContext() : null;
                if (activity != null) {
                    LinearLayout layout = new LinearLayout(view.getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // This converts 16 dp to pixels. For example, a density of 2.0 gives 32 px on
                    // the left, top and right; the bottom padding is 0.
                    int padding = (int) (16 * view.density);
                    layout.setPadding(padding, padding, padding, 0);
                    EditText nameInput = new EditText(view.getContext());
                    String namePlaceholder = nameInput.getContext().getString(R.string.settings_plugin_region_unlock_name_hint);
                    nameInput.setHint(namePlaceholder);
                    nameInput.setTextColor(-16777216);
                    nameInput.setHintTextColor(-7829368);
                    nameInput.setText(name);
                    // The cursor is placed after the prefilled name so typing continues at the
                    // end.
                    nameInput.setSelection(nameInput.getText().length());
                    EditText urlInput = new EditText(view.getContext());
                    String urlPlaceholder = urlInput.getContext().getString(R.string.settings_plugin_region_unlock_url_hint);
                    urlInput.setHint(urlPlaceholder);
                    urlInput.setTextColor(-16777216);
                    urlInput.setHintTextColor(-7829368);
                    // The URL field is single-line, while the name field keeps the default
                    // multi-line behaviour.
                    urlInput.setSingleLine(true);
                    urlInput.setText(url);
                    urlInput.setSelection(urlInput.getText().length());
                    layout.addView(nameInput);
                    layout.addView(urlInput);
                    // OK hands both input fields and the saver to `DialogClickListener`. Cancel
                    // has no listener and only closes the dialog.
                    new AlertDialog.Builder(activity)
                            .setTitle(view.getContext().getString(R.string.settings_plugin_region_unlock_edit_dialog))
                            .setView(layout)
                            .setPositiveButton(view.getContext().getString(R.string.common_ok), new DialogClickListener(nameInput, urlInput, saver, 0))
                            .setNegativeButton(view.getContext().getString(R.string.common_cancel), null).show();
                }
                return MediaHelper.UNIT;
            }
            default -> {
                // --- 刪除 ---
                View view = this.view;
                Activity activity = view.getContext() instanceof Activity ? (Activity) view.getContext() : null;
                if (activity != null) {
                    // Deletion also needs an `Activity`. The message shows the entry's name, and
                    // `RegionDeleter` removes the entry only when the user confirms.
                    new AlertDialog.Builder(activity)
                            .setTitle(view.getContext().getString(R.string.settings_plugin_blana_delete_title))
                            .setMessage(view.getContext().getString(R.string.settings_plugin_blana_delete_msg, item.name))
                            .setPositiveButton(view.getContext().getString(R.string.settings_plugin_blana_delete_confirm), new RegionDeleter(handler, prefs, item, listener, 0))
                            .setNegativeButton(view.getContext().getString(R.string.common_cancel), null)
                            .show();
                }
                return MediaHelper.UNIT;
            }
        }
    }
}
