package app.core;

import android.view.View;
import android.widget.TextView;

/**
 * A long press sets enabled to target. It does nothing if the value already matches, and it always
 * consumes the press.
 */
public final class LongClickToggle implements View.OnLongClickListener {
    public final FilterSet state;
    public final boolean target;
    public final ActionFunction beforeChange;
    public final ActionFunction afterChange;
    public final TextView label;
    public final SettingsPage owner;

    public LongClickToggle(FilterSet filterSet, boolean z, ActionFunction actionFunction, ActionFunction actionFunction2, TextView textView, SettingsPage settingsPage) {
        this.state = filterSet;
        this.target = z;
        this.beforeChange = actionFunction;
        this.afterChange = actionFunction2;
        this.label = textView;
        this.owner = settingsPage;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        FilterSet filterSet = this.state;
        boolean z = filterSet.enabled;
        boolean z2 = this.target;
        if (z != z2) {
            ActionFunction actionFunction = this.beforeChange;
            ActionFunction actionFunction2 = this.afterChange;
            TextView textView = this.label;
            SettingsPage settingsPage = this.owner;
            if (actionFunction != null) {
                // With a beforeChange hook, nothing changes here. The hook gets a callback that
                // carries the new value.
                actionFunction.invoke(new ToggleResultCallback(filterSet, z2, actionFunction2, textView, settingsPage));
            } else {
                // Without a hook, the order is: set state, refresh the label, then notify
                // afterChange, which must be non-null here.
                filterSet.enabled = z2;
                MenuController.applyToggleState(textView, filterSet, settingsPage);
                actionFunction2.invoke(Boolean.valueOf(z2));
            }
        }
        return true;
    }
}
