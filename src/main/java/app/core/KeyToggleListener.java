/*
 * Drives a two-state switch row from the D-pad: center or Enter changes the switch, and left
 * returns focus to the owner panel's selected category. The caller supplies two mutable Flags:
 * toggleState is the switch's current state, and keyDownState records that a held key has already
 * acted during this press. A single press only moves the switch away from value. Moving it back to
 * value needs a held key.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public final class KeyToggleListener implements View.OnKeyListener {
    public final boolean value;

    public final SettingsPanel2 owner;
    public final ValueTransform asyncRunner;

    public final TextView label;
    public final ValueTransform onChange;
    public final Flag keyDownState;
    public final Flag toggleState;

  public  KeyToggleListener(Flag keyDownState, Flag toggleState, boolean value, ValueTransform onChange, SettingsPanel2 owner, ValueTransform asyncRunner, TextView label) {
        this.keyDownState = keyDownState;
        this.toggleState = toggleState;
        this.value = value;
        this.onChange = onChange;
        this.owner = owner;
        this.asyncRunner = asyncRunner;
        this.label = label;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean toggleValue = this.value;
        SettingsPanel2 settingsPanel = this.owner;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Key up ends the press, so the next hold can act again.
            if (event.getAction() == 1) {
                this.keyDownState.value = false;
                return true;
            }
            if (event.getAction() == 0) {
                // Example with value true: a press while on turns it off and calls
                // onChange(false), and a first press while off does nothing. Once the key repeats,
                // the path below sets it on, and later repeats land here with keyDownState set.
                if (this.toggleState.value == toggleValue || event.getRepeatCount() <= 0 || this.keyDownState.value) {
                    if (!this.keyDownState.value && this.toggleState.value == toggleValue) {
                        Flag flag = this.toggleState;
                        flag.value = !toggleValue;

                        SettingsPanel.updateSwitchText(this.label, flag, settingsPanel);
                        this.onChange.invoke(!toggleValue);
                    }
                    return true;
                }
                this.keyDownState.value = true;
                ValueTransform runner = this.asyncRunner;
                // With a runner, applying value is left to the callback; without one it is applied
                // immediately.
                if (runner != null) {

                    runner.invoke(new ToggleResultCallback(this.toggleState, toggleValue, this.onChange, this.label, settingsPanel));
                } else {
                    this.toggleState.value = this.value;
                    SettingsPanel.updateSwitchText(this.label, this.toggleState, settingsPanel);
                    this.onChange.invoke(toggleValue);
                }
                return true;
            }
        } else if (event.getAction() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            settingsPanel.navItems.get(settingsPanel.selectedCategory).requestFocus();
            return true;
        }
        return false;
    }
}
