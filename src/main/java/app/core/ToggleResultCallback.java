/*
 * Callback run with the Boolean outcome of a toggle request. It applies the stored value to the
 * flag only on success, then refreshes the switch text and forwards the value.
 */
package app.core;

import android.widget.TextView;

public final class ToggleResultCallback implements ValueTransform {

    public final TextView label;
    public final Flag target;
    public final SettingsPanel2 owner;
    public final ActionFunction callback;
    public final boolean value;

    public ToggleResultCallback(Flag target, boolean value, ActionFunction callback, TextView label, SettingsPanel2 owner) {
        this.target = target;
        this.value = value;
        this.callback = callback;
        this.label = label;
        this.owner = owner;
    }

    /**
     * On false nothing changes, so the flag, label and callback keep their previous state. A null
     * argument throws NullPointerException when unboxed. The order matters: the flag is updated
     * before updateSwitchText reads it.
     */
    @Override
    public final Object invoke(Object obj) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        if (booleanValue) {
            this.target.value = this.value;
            SettingsPanel.updateSwitchText(this.label, this.target, this.owner);
            this.callback.invoke(Boolean.valueOf(this.value));
        }
        return MediaHelper.UNIT;
    }
}
