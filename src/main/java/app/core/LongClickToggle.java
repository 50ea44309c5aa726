/*
 * Handles a long press that sets a Flag to a fixed target value and refreshes its switch label.
 * When the flag already equals the target nothing happens. Otherwise, if a beforeChange hook
 * exists, the change is handed to it wrapped in a ToggleResultCallback. Without one, the flag,
 * label and afterChange are updated at once. The press is reported as consumed in every case.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

public final class LongClickToggle implements View.OnLongClickListener {
    public final Flag state;
    public final boolean target;
    public final ActionFunction beforeChange;
    public final ActionFunction afterChange;
    public final TextView label;
    public final SettingsPanel2 owner;

    public LongClickToggle(Flag flag, boolean z, ActionFunction actionFunction, ActionFunction actionFunction2, TextView textView, SettingsPanel2 settingsPanel) {
        this.state = flag;
        this.target = z;
        this.beforeChange = actionFunction;
        this.afterChange = actionFunction2;
        this.label = textView;
        this.owner = settingsPanel;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        Flag flag = this.state;
        boolean z = flag.value;
        boolean z2 = this.target;
        if (z != z2) {
            ActionFunction actionFunction = this.beforeChange;
            ActionFunction actionFunction2 = this.afterChange;
            TextView textView = this.label;
            SettingsPanel2 settingsPanel = this.owner;
            if (actionFunction != null) {
                // The flag is left unchanged here; the hook receives the flag, target,
                // afterChange, label and owner in one ToggleResultCallback.
                actionFunction.invoke(new ToggleResultCallback(flag, z2, actionFunction2, textView, settingsPanel));
            } else {
                // The value is set before updateSwitchText, which is handed the flag, and
                // afterChange then gets the new value; afterChange must be non-null on this path.
                flag.value = z2;
                SettingsPanel.updateSwitchText(textView, flag, settingsPanel);
                actionFunction2.invoke(Boolean.valueOf(z2));
            }
        }
        return true;
    }
}
