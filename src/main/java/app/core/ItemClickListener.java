/*
 * Click handler with two modes chosen by constructor. Mode 0 handles a tab in a PgcHomeView: it
 * finds the tab's index in the given list, then reloads, switches category or opens an entry. Mode
 * 1 toggles a Flag from a settings panel, refreshes its switch label and hands the new value to a
 * callback.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvetix.bt.NativeMainActivity;

import java.util.List;

public final class ItemClickListener implements View.OnClickListener {
    /**
     * 0 from the tab constructor, 1 from the Flag one; any nonzero mode runs the toggle branch.
     */
    public final int mode;
    public final Object target;
    public final boolean enabled;
    public final Object items;
    public final TextView owner;
    public final FrameLayout container;

    public ItemClickListener(RotatedTextView tabView, PgcHomeView pgcHomeView, RotatingFocusController rotatingFocusController, List list, boolean enabled) {
        this.mode = 0;
        this.target = rotatingFocusController;
        this.items = list;
        this.owner = tabView;
        this.enabled = enabled;
        this.container = pgcHomeView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                RotatingFocusController rotatingFocusController = (RotatingFocusController) this.target;
                List list = (List) this.items;
                TextView textView = this.owner;
                PgcHomeView pgcHomeView = (PgcHomeView) this.container;
                boolean running = rotatingFocusController.running;
                // Clicks are ignored while the focus controller reports that it is running.
                if (running) return;
                int indexOf = list.indexOf(textView);
                // A tab missing from the list is treated as the first, index 0.
                if (indexOf < 0) indexOf = 0;
                if (this.enabled) {
                    Context context = pgcHomeView.getContext();
                    NativeMainActivity nativeActivity = null;
                    if (context instanceof NativeMainActivity) nativeActivity = (NativeMainActivity) context;
                    if (nativeActivity != null) nativeActivity.setActiveRegion(ActiveRegion.TABS);
                    // Clicking the current category reloads it instead of selecting it again.
                    if (indexOf == pgcHomeView.categoryIndex) {
                        pgcHomeView.reloadContent();
                    } else {
                        pgcHomeView.selectCategory(indexOf);
                    }
                } else {
                    pgcHomeView.onEntryClicked(indexOf);
                }
                return;
            }
            default: {
                Flag mutableBool = (Flag) this.target;
                ValueTransform callback = (ValueTransform) this.items;
                SettingsPanel2 panel = (SettingsPanel2) this.container;
                
                // Toggles only when the flag still holds the stored value. Example: stored true
                // and flag true gives false and callback(false); a click when the flag is already
                // false does nothing.
                if (mutableBool.value == this.enabled) {
                    mutableBool.value = !this.enabled;
                    SettingsPanel.updateSwitchText(owner, mutableBool, panel);
                    callback.invoke(mutableBool.value);
                }
                return;
            }
        }
    }

    public ItemClickListener(Flag mutableBool, boolean targetValue, ValueTransform callback, TextView labelView, SettingsPanel2 settingsPanel) {
        this.mode = 1;
        this.target = mutableBool;
        this.enabled = targetValue;
        this.items = callback;
        this.owner = labelView;
        this.container = settingsPanel;
    }
}
